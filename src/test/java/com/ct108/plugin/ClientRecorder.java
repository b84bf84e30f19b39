package com.ct108.plugin;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The client's listener in tests: records what the plugin layer tells the client. */
public class ClientRecorder implements TcyListener {
    /**
     * Copy-on-write lists, so the test thread can read and poll sizes while callbacks are being
     * appended.
     */
    public final List<Integer> codes = new CopyOnWriteArrayList<>();
    public final List<String> msgs = new CopyOnWriteArrayList<>();
    public final List<Hashtable<String, String>> params = new CopyOnWriteArrayList<>();

    /** Starts the server and the plugin in a fresh activity, as the hall does; this hears it. */
    public static ClientRecorder start() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClientRecorder recorder = new ClientRecorder();
        TcyPluginWrapper.init(activity, recorder);
        // Runs what init posted to the main looper, so the sign-in dialog or first callback exists
        // before a test starts.
        ShadowLooper.idleMainLooper();
        return recorder;
    }

    @Override
    public void onCallback(int code, String msg, Hashtable<String, String> params) {
        codes.add(code);
        msgs.add(msg);
        this.params.add(params);
    }

    /** Idles the main looper until the condition holds, for at most about timeoutMs. */
    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Polls every 10 ms, so a 10000 ms timeout allows about 1000 rounds. On timeout it returns
        // quietly, so the caller's assertions must catch it.
        for (long waited = 0; !condition.getAsBoolean() && waited < timeoutMs; waited += 10) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public void await(int count) throws InterruptedException {
        // The count is the total heard by this recorder, not the number of new callbacks.
        await(() -> codes.size() >= count, 10000);
    }
}
