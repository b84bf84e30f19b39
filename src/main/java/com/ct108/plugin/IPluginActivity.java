/*
 * The base of a channel plugin's companion to one activity, holding the activity it was built
 * with. The activity calls each abstract hook from its matching lifecycle method.
 * TcyPluginWrapper.createPluginActivity builds subclasses by reflection through the public
 * constructor taking one Activity, so subclasses must keep it.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * A channel plugin's companion to an activity: the activity forwards its lifecycle to it.
 */
public abstract class IPluginActivity {
    private final Activity context;

    public IPluginActivity(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onCreate();

    public abstract void onRestart();

    public abstract void onNewIntent(Intent intent);

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void finish();
}
