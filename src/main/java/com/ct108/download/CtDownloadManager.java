/*
 * Tracks download tasks for the whole process through one eagerly built instance and two
 * concurrent maps: taskOperators holds each task that has a DownloadOperator, and downloadTaskMap
 * caches every known task by id. Start and resume build an operator, record the task, persist it
 * through the provider and submit the operator to ThreadManager. The package-private on* callbacks
 * set the numeric status on the caller's thread at once, then queue the cache update, provider
 * write and broadcast on ThreadManager's single-thread executor. Because they share that one
 * queue, writes and broadcasts go out in the order the callbacks were made. Pause, cancel and the
 * finish callbacks remove entries, which lets a task be added again later.
 */
package com.ct108.download;

import android.text.TextUtils;
import android.util.Log;

import com.ct108.download.util.CtDownloadLogUtil;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CtDownloadManager {

    private static final String TAG = "CtDownloadManager";

    /**
     * Never null, because the static field is set during class initialisation before any call can
     * reach this method.
     */
    public static CtDownloadManager getInstance() {
        return instance;
    }

    /**
     * The constructor runs init(), so config and provider are already set by the time any caller
     * gets the instance.
     */
    private static CtDownloadManager instance = new CtDownloadManager();

    /**
     * Changed only by the two init methods; setConfig leaves it as it is.
     */
    private DownloadConfig config;

    /**
     * A task is present here from addDownloadTask until it is paused, restarted by resume or
     * removed by removeTask. While it is present, addDownloadTask refuses to add it a second time.
     */
    private Map<DownloadTask, DownloadOperator> taskOperators = new ConcurrentHashMap<DownloadTask, DownloadOperator>();

    /**
     * Filled by initDownloadMap, addDownloadTask, saveDownloadTask and the status callbacks.
     * Cancel and failure remove the entry; success removes it and then puts it back.
     */
    private Map<String, DownloadTask> downloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();

    /**
     * Comes from the current config, and each init call replaces it.
     */
    private DownloadProvider provider;

    private CtDownloadManager(){
        init();
    }

    /**
     * Replaces any earlier config and provider with the defaults. The cache and the running
     * operators are left untouched.
     */
    public void init(){
        this.config = DownloadConfig.getDefaultDownloadConfig(this);
        provider = config.getProvider(this);
    }

    /**
     * A null config falls back to the default one rather than leaving the provider unset.
     */
    public void init(DownloadConfig config){
        if(config == null){
            init();
            return;
        }
        this.config = config;
        provider = config.getProvider(this);
    }

    public DownloadConfig getConfig(){
        return config;
    }

    @Deprecated
    public void setConfig(DownloadConfig config) {

    }

    /**
     * Adds the provider's stored tasks to the cache without clearing it first, and skips null
     * entries. If two stored tasks share an id, the later one wins. Nothing is added to
     * taskOperators, so these tasks do not count as running.
     */
    public void initDownloadMap(){
        List<DownloadTask> downloadTaskList = provider.getAllDownloadTask();
        if(downloadTaskList != null){
            for (DownloadTask downloadTask : downloadTaskList) {
                if (downloadTask != null) {
                    downloadTaskMap.put(downloadTask.getId(),downloadTask);
                }
            }
        }
    }

    /**
     * The url doubles as the id, so starting the same url twice targets one cache entry.
     */
    public void startDownload(String url) {
        startDownload(url, url);
    }

    public void startDownload(String id, String url) {
        startDownload(id, url, null);
    }

    /**
     * A null id is ignored silently. The url is not checked here.
     */
    public void startDownload(String id, String url, DownloadExtraTask explain) {
        if (id != null) {
            DownloadTask task = new DownloadTask();
            task.setUrl(url);
            task.setId(id);
            startDownload(task, explain);
        }
    }

    /**
     * Zeroes the finished size, speed and total size and stamps a new start time before adding the
     * task. If the task already has an operator, these counters are still reset, but
     * addDownloadTask then returns without starting a second one.
     */
    public void startDownload(DownloadTask downloadTask, DownloadExtraTask explain) {
        if (downloadTask == null || downloadTask.getId() == null) {
            return;
        }

        downloadTask.setDownloadFinishedSize(0);
        downloadTask.setDownloadSpeed(0);
        downloadTask.setDownloadTotalSize(0);
        downloadTask.setStartTime(System.currentTimeMillis());
        addDownloadTask(downloadTask, explain);
    }

    public void resumeDownload(String id) {
        resumeDownload(id, null);
    }

    /**
     * An unknown id gives a null task, which the next overload ignores.
     */
    public void resumeDownload(String id, DownloadExtraTask explain) {
        DownloadTask downloadTask = findDownloadTaskById(id);
        resumeDownload(downloadTask, explain);
    }

    /**
     * Finished tasks (status 16) are never resumed. A running operator is stopped and its entry
     * dropped first, so addDownloadTask does not reject the task as already running and only one
     * operator downloads it. The broadcast is the resumed one, not a new-download one.
     */
    public void resumeDownload(DownloadTask downloadTask, DownloadExtraTask explain) {
        // status 16: download finished
        if (downloadTask != null && downloadTask.getStatus() != 16 ) {
            Log.v(TAG, "resumeDownload: " + downloadTask.getName());
            downloadTask.setStartTime(System.currentTimeMillis());
            DownloadOperator runningOperator = taskOperators.remove(downloadTask);
            if (runningOperator != null) {
                runningOperator.pauseDownload();
            }
            addDownloadTask(downloadTask, explain, false);
            onDownloadResumed(downloadTask);
        }
    }

    public void pauseDownload(String id) {
        DownloadTask downloadTask = findDownloadTaskById(id);
        pauseDownload(downloadTask);
    }

    /**
     * Finished tasks (status 16) are refused. Otherwise the task's operator, if any, is stopped
     * and its entry removed, and the task is marked paused with status 4 and broadcast even when
     * no operator was running. Removing the entry is what lets a later start or resume add a fresh
     * operator.
     */
    public void pauseDownload(DownloadTask downloadTask) {
        if (downloadTask != null) {
            Log.v(TAG, "pauseDownload: " + downloadTask.getName());
            if (downloadTask.getStatus() == 16) {
                Log.e(TAG, "pauseDownload: " + downloadTask.getName() + ", but it is finished!");
                return;
            }
            DownloadOperator downloadOperator = taskOperators.get(downloadTask);
            if (downloadOperator != null) {
                downloadOperator.pauseDownload();
            }
            taskOperators.remove(downloadTask);
            onDownloadPaused(downloadTask);
        }
    }

    /**
     * A non-empty id with no known task still sends a canceled broadcast, carrying a bare task
     * with only its id. A null or empty id with no task falls into the else branch with null,
     * which does nothing.
     */
    public void cancelDownload(String id) {
        DownloadTask downloadTask = findDownloadTaskById(id);
        if(!TextUtils.isEmpty(id) && downloadTask==null){
            downloadTask = new DownloadTask();
            downloadTask.setId(id);
            DownloadBroadcastManager.getInstance().sendOnCanceledBroadcast(downloadTask);
        }else{
            cancelDownload(downloadTask);
        }
    }

    /**
     * The operator entry is not removed here; the queued removeTask in onDownloadCanceled removes
     * it. Unlike pause, a finished task is not refused, so cancelling one deletes its saved file
     * and its provider record.
     */
    public void cancelDownload(DownloadTask downloadTask) {
        if (downloadTask != null) {
            Log.v(TAG, "cancelDownload: " + downloadTask.getName());
            DownloadOperator downloadOperator = taskOperators.get(downloadTask);
            if (downloadOperator != null) {
                downloadOperator.cancelDownload();
            }
            onDownloadCanceled(downloadTask);
        }
    }

    /**
     * The task's id must be non-null, because ConcurrentHashMap rejects null keys and would throw
     * here.
     */
    public void saveDownloadTask(DownloadTask task) {
        downloadTaskMap.put(task.getId(), task);
        provider.saveDownloadTask(task);
    }

    /**
     * Only the provider record goes. The cache and the operator map keep the task, so
     * getAllDownloadTask and findDownloadTaskById can still return it.
     */
    public void deleteDownloadTask(DownloadTask downloadTask) {
        provider.deleteDownloadTask(downloadTask);
    }

    /**
     * Running tasks are searched first with a linear scan, then the id cache. A null id returns
     * null.
     */
    public DownloadTask findDownloadTaskById(String id) {
        if (id != null) {
            for (DownloadTask downloadTask : taskOperators.keySet()) {
                if (downloadTask != null && TextUtils.equals(downloadTask.getId(), id)) {
                    return downloadTask;
                }
            }
            if (downloadTaskMap.get(id) != null) {
                return downloadTaskMap.get(id);
            }
        }
        return null;
    }



    /**
     * A non-empty cache wins, and the provider is asked only when the cache is empty. For example,
     * after initDownloadMap loads 3 tasks, those 3 are returned from a new list that the caller
     * may change freely.
     */
    public List<DownloadTask> getAllDownloadTask() {
        if (!CollectionUtils.isEmpty(downloadTaskMap)) {
            return new ArrayList<DownloadTask>(downloadTaskMap.values());
        } else {
            return provider.getAllDownloadTask();
        }
    }

    /**
     * A snapshot of the tasks that currently have an operator; later changes to the map do not
     * affect the returned list.
     */
    public List<DownloadTask> getAllRuningDownloadTask() {
        List<DownloadTask> ret = new ArrayList<DownloadTask>();
        for (DownloadTask task : taskOperators.keySet()) {
            if (task != null)
                ret.add(task);
        }
        return ret;
    }

    public void registerDownloadBroadcastReceiver(DownloadBroadcastManager.CtDownloadBroadcastReceiver listener) {
            DownloadBroadcastManager.getInstance().registerDownloadBroadcastReceiver(listener);
    }

    public void unregisterDownloadBroadcastReceiver(DownloadBroadcastManager.CtDownloadBroadcastReceiver listener) {
        DownloadBroadcastManager.getInstance().unregisterDownloadBroadcastReceiver(listener);
    }

    private void addDownloadTask(DownloadTask downloadTask, DownloadExtraTask explain) {
        addDownloadTask(downloadTask, explain, true);
    }

    /**
     * The operator is registered before it is submitted, so a second add for the same task in
     * between is refused. The provider record is inserted if none exists for this id, or updated
     * if one does. Resume passes false, so only its resumed broadcast goes out, not a new-download
     * one as well.
     */
    private void addDownloadTask(DownloadTask downloadTask, DownloadExtraTask explain, boolean isNotifyBroadcast) {
        if (taskOperators.containsKey(downloadTask)) {
            CtDownloadLogUtil.e("testDownLoad taskOperators.containsKey(task):" + downloadTask.getId());
            return;
        } else {
            downloadTaskMap.put(downloadTask.getId(), downloadTask);
            DownloadOperator operator = new DownloadOperator(this, downloadTask, explain);
            taskOperators.put(downloadTask, operator);
            // Status 1 is set before the provider write, so the stored record already carries it.
            downloadTask.setStatus(1);
            DownloadTask dbDownloadTask = provider.findDownloadTaskById(downloadTask.getId());
            if (dbDownloadTask == null) {
                provider.saveDownloadTask(downloadTask);
            } else {
                provider.updateDownloadTask(downloadTask);
            }
            if (isNotifyBroadcast) {
                onNewDownload(downloadTask);
            }
            // Submitted last, after the maps, provider and broadcast are in place.
            ThreadManager.getInstance().addDownloadTask(operator);
        }
    }

    /**
     * Status 2 is set at once; the cache write, provider update and update broadcast run later on
     * the shared single-thread queue.
     */
    void onUpdateDownloadTask(final DownloadTask task, final long finishedSize, final long trafficSpeed) {
        task.setStatus(2);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                downloadTaskMap.put(task.getId(), task);
                provider.updateDownloadTask(task);
                DownloadBroadcastManager.getInstance().sendOnUpdateBroadcast(task);
            }
        });
    }

    /**
     * Unlike the other callbacks, the provider write happens on the caller's thread, and only the
     * broadcast is queued.
     */
    public void onNewDownload(final DownloadTask downloadTask) {
        downloadTask.setStatus(1);
        provider.updateDownloadTask(downloadTask);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                DownloadBroadcastManager.getInstance().sendOnNewDownloadBroadcast(downloadTask);
            }
        });
    }

    void onDownloadStarted(final DownloadTask task) {
        task.setStatus(2);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                downloadTaskMap.put(task.getId(), task);
                provider.updateDownloadTask(task);
                DownloadBroadcastManager.getInstance().sendOnStartBroadcast(task);
            }
        });
    }

    /**
     * Status 4 is visible at once, before the queued write and broadcast run.
     */
    void onDownloadPaused(final DownloadTask task) {
        task.setStatus(4);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                downloadTaskMap.put(task.getId(), task);
                provider.updateDownloadTask(task);
                DownloadBroadcastManager.getInstance().sendOnPausedBroadcast(task);
            }
        });
    }

    /**
     * Status 1 again, the same value addDownloadTask sets, followed by the resumed broadcast.
     */
    void onDownloadResumed(final DownloadTask task) {
        task.setStatus(1);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                downloadTaskMap.put(task.getId(), task);
                provider.updateDownloadTask(task);
                DownloadBroadcastManager.getInstance().sendOnResumedBroadcast(task);
            }
        });
    }

    /**
     * Status 8; the queued work drops the task from both maps, deletes the file at its save path
     * and its provider record, then broadcasts. Listeners therefore get the task after its record
     * is gone.
     */
    void onDownloadCanceled(final DownloadTask task) {
        task.setStatus(8);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                removeTask(task);
                FileUtils.deleteFile(task.getDownloadSavePath());
                provider.deleteDownloadTask(task);
                DownloadBroadcastManager.getInstance().sendOnCanceledBroadcast(task);
            }
        });
    }

    /**
     * removeTask drops the operator entry, and the following put restores the cache entry, so a
     * finished task can still be looked up but no longer counts as running. Its status 16 makes
     * pause and resume refuse it.
     */
    void onDownloadSuccessed(final DownloadTask task) {
        task.setStatus(16);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                removeTask(task);
                provider.updateDownloadTask(task);
                downloadTaskMap.put(task.getId(), task);
                DownloadBroadcastManager.getInstance().sendOnSuccessBroadcast(task);
            }
        });
    }

    /**
     * Status 32; the queued work deletes the partial file and drops the task from both maps, so a
     * later startDownload can add it again.
     */
    void onDownloadFailed(final DownloadTask task) {
        CtDownloadLogUtil.e("onDownloadFailed");
        task.setStatus(32);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                FileUtils.deleteFile(task.getDownloadSavePath());
                removeTask(task);
                provider.deleteDownloadTask(task);
                provider.updateDownloadTask(task);
                DownloadBroadcastManager.getInstance().sendOnFailedBroadcast(task);
            }
        });
    }

    /**
     * Clears both maps for this task; nothing here touches the provider or the file.
     */
    private void removeTask(final DownloadTask task) {
        downloadTaskMap.remove(task.getId());
        taskOperators.remove(task);
    }


    /**
     * True from addDownloadTask until the task is paused, restarted by resume or removed by
     * removeTask.
     */
    public boolean isDownloadTaskInOperate(DownloadTask task) {
        return taskOperators.containsKey(task);
    }


    /**
     * Passed straight to the provider; the cache is not consulted.
     */
    public DownloadTask getUnfinishSilentDownloadTask() {
        return provider.getUnfinishSilentDownloadTask();
    }



}
