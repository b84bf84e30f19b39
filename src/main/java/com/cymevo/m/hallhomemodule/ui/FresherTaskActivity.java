/*
 * Fetches the user's new-user tasks from /hall/tasks with the user parameters and shows one
 * formatted line per task. Each line fills the screens_task_line string with the title, the award
 * and a done or to-do text. On failure a toast appears, and the list stays empty, which shows the
 * base screen's empty text.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.HallServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The new-user tasks the hall server lists for the user, each with its award and whether it is done. */
public class FresherTaskActivity extends ScreenListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.screens_fresher_task);
        // getRequestTag ties the request to this activity's tag, as the other list screens do.
        HallServer.get("/hall/tasks", HallServer.user(), getRequestTag(),
                new BaseListener.Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, BaseResponse response) {
                        List<String> lines = new ArrayList<>();
                        JSONArray tasks = data.optJSONArray("tasks");
                        for (int i = 0; tasks != null && i < tasks.length(); i++) {
                            JSONObject task = tasks.optJSONObject(i);
                            // A missing title or award becomes "", and a task without "done" shows
                            // as to do, the optBoolean default.
                            lines.add(getString(R.string.screens_task_line, task.optString("title"), task.optString("award"),
                                    getString(task.optBoolean("done") ? R.string.screens_task_done : R.string.screens_task_todo)));
                        }
                        showLines(lines);
                    }

                    @Override
                    public void onError(int errorCode, Exception e, BaseResponse response) {
                        ToastUtils.showToastNoRepeat(getString(R.string.screens_load_failed));
                    }
                });
    }
}
