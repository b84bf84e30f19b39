package com.cymevo.m.ctthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's threads: a shared fixed pool for ordinary work, a pool for downloads, a scheduler for
 * delayed work, one single-thread executor for work that must run in order, and the main thread.
 */
public class ThreadManager {
    private static final int FIXED_POOL_SIZE = 5;
    private static final int DOWNLOAD_POOL_SIZE = 3;
    private static ThreadManager instance;

    /**
     * The cast holds because newFixedThreadPool returns a ThreadPoolExecutor, and it is needed for
     * getActiveCount.
     */
    private final ThreadPoolExecutor fixedPool =
            (ThreadPoolExecutor) Executors.newFixedThreadPool(FIXED_POOL_SIZE);
    private final ExecutorService downloadPool = Executors.newFixedThreadPool(DOWNLOAD_POOL_SIZE);
    /**
     * One thread runs all delayed tasks, so a slow task holds back every later one.
     */
    private final ScheduledExecutorService scheduledPool = Executors.newSingleThreadScheduledExecutor();
    /**
     * Tasks run one at a time, in the order they were added.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Handler mainThreadHandler;

    /**
     * Built on first use; synchronized so two threads can't create two managers.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void addTask(TaskBase task) {
        fixedPool.execute(task);
    }

    public void addDownloadTask(TaskBase task) {
        downloadPool.execute(task);
    }

    public void addScheduledTask(TaskBase task, long delayMs) {
        scheduledPool.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void addTaskToSingleThreadExecutor(TaskBase task) {
        singleThreadExecutor.execute(task);
    }

    /**
     * Bound to the main looper, so posts from any thread run on the main thread.
     */
    public synchronized Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mainThreadHandler;
    }

    /** True when every thread of the shared fixed pool is running a task. */
    public boolean isFixedPoolThreadAllActivated() {
        // getActiveCount is approximate, so the answer can lag briefly behind the pool.
        return fixedPool.getActiveCount() >= FIXED_POOL_SIZE;
    }
}
