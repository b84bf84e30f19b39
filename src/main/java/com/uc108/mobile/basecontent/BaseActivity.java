package com.uc108.mobile.basecontent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.ct108.plugin.IPluginActivity;
import com.ct108.plugin.TcyPluginWrapper;
import com.uc108.mobile.broadcast.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the hall's screens. It keeps the list of live screens, restarts the app when the
 * system brings a screen back in a new process (isRecreate), styles the status bar, unregisters
 * the screen's receivers when it is destroyed and forwards its lifecycle to the plugin layer.
 */
public class BaseActivity extends FragmentActivity {
    /** A dim scrim on a transparent status bar, so light icons stay readable. */
    private static final int STATUS_BAR_TINT = 0x33000000;
    /**
     * Static, so it spans every screen of the process. It holds each screen from onCreate to
     * onDestroy, including recreated ones that finish at once.
     */
    private static final List<BaseActivity> activities = new ArrayList<>();
    /**
     * False in a fresh process until the first screen completes onCreate. Saved state seen while
     * this is still false means the system restored the screen into a new process.
     */
    private static boolean processStarted;

    protected BaseActivity mContext;
    /** True when the system recreated this screen in a new process: it finishes at once. */
    protected boolean isRecreate;
    private boolean isTint = true;
    private boolean transparentStatusBar;
    /**
     * The identity hash keeps two live instances of the same screen class apart.
     */
    private final String requestTag = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    private IPluginActivity pluginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // A rotation in a running process has saved state, but processStarted is true, so it is
        // not a recreate.
        isRecreate = savedInstanceState != null && !processStarted;
        // On a recreate the saved state is dropped, so no fragments are restored into a process
        // the app never started.
        super.onCreate(isRecreate ? null : savedInstanceState);
        activities.add(this);
        if (isRecreate) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Without a launch intent the screen only finishes.
            if (launch != null) {
                // NEW_TASK with CLEAR_TASK starts the launch screen in a fresh task and drops the
                // restored screens.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launch);
            }
            finish();
            // Returns before processStarted is set and the plugin is created. With pluginActivity
            // null, the later lifecycle forwards do nothing.
            return;
        }
        processStarted = true;
        // Only a flag set before onCreate takes effect here.
        if (transparentStatusBar) {
            applyTransparentStatusBar();
        }
        pluginActivity = TcyPluginWrapper.createPluginActivity(this);
        if (pluginActivity != null) {
            pluginActivity.onCreate();
        }
    }

    /** One tag per screen: its requests carry it, so they can be cancelled together. */
    public String getRequestTag() {
        return requestTag;
    }

    /** Whether a transparent status bar gets a dim scrim; call before onCreate. */
    public void setIsTint(boolean isTint) {
        this.isTint = isTint;
    }

    /** Lets the content draw behind the status bar; call before onCreate. */
    public void setTransparentStatusBar() {
        transparentStatusBar = true;
    }

    private void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translucent flag is cleared so the colour set below is drawn.
            // KitKat can only make the bar translucent and ignores isTint.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(isTint ? STATUS_BAR_TINT : Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Finishes every live screen of the app. */
    public void exitAllActivity() {
        // Loops over a copy, so screens leaving the list while finishing do not disturb the loop.
        for (BaseActivity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pluginActivity != null) {
            pluginActivity.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pluginActivity != null) {
            pluginActivity.onRestart();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (pluginActivity != null) {
            pluginActivity.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pluginActivity != null) {
            pluginActivity.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pluginActivity != null) {
            pluginActivity.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginActivity != null) {
            pluginActivity.onStop();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (pluginActivity != null) {
            pluginActivity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every screen is removed here, even a recreated one, which keeps the list in step with
        // onCreate.
        activities.remove(this);
        // Receivers registered against this screen are dropped so they cannot outlive it.
        BroadcastManager.getInstance().unregisterReceivers(this);
        if (pluginActivity != null) {
            pluginActivity.onDestroy();
        }
    }
}
