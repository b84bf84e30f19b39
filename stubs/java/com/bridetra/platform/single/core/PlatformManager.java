// Stand-in for the channel SDK's core: it keeps the activity the SDK shows its views on and the
// view manager with the SDK's loading dialog.
package com.bridetra.platform.single.core;

import android.app.ProgressDialog;
import android.content.Context;

public class PlatformManager {
    private static PlatformManager instance;
    private final ViewManager viewManager = new ViewManager();
    private Context context;

    public static synchronized PlatformManager getInstance() {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ViewManager getViewManager() {
        return viewManager;
    }

    public class ViewManager {
        private final LoadingDialog loadingDialog = new LoadingDialog();

        public LoadingDialog getLoadingDialog() {
            return loadingDialog;
        }
    }

    public class LoadingDialog {
        private ProgressDialog dialog;

        public void show(String message) {
            dismiss();
            dialog = ProgressDialog.show(context, null, message);
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
