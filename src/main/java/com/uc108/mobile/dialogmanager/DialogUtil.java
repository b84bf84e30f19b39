package com.uc108.mobile.dialogmanager;

import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the hall's dialogs one at a time. While one shows, a new one that can wait is queued and
 * the rest are dropped; when it closes, the waiting one with the smallest priority number (the
 * most important; the earliest among equals) is shown. Used on the main thread.
 */
public class DialogUtil {
    /** Priorities below this mark senior dialogs, which nothing else may interrupt. */
    private static final int SENIOR_PRIORITY = 4;
    private static DialogBean showingBean;
    private static final List<DialogBean> waiting = new ArrayList<>();

    /**
     * True when the bean may show now: the caller then calls {@link DialogBean#showDialog()}.
     * False when another dialog holds the screen (the bean waits if it can) or one of its type is
     * already showing or waiting.
     */
    public static boolean needShowDialog(DialogBean bean) {
        // A showing bean whose dialog is no longer showing gives up the screen here.
        if (showingBean != null && showingBean.getDialog() != null && !showingBean.getDialog().isShowing()) {
            showingBean = null;
        }
        // Checked before the free slot, so one type never shows or waits twice.
        if (isQueued(bean.getType())) {
            return false;
        }
        if (showingBean == null) {
            showingBean = bean;
            return true;
        }
        // A bean that cannot wait is dropped; the caller gets false either way.
        if (bean.canWait()) {
            waiting.add(bean);
        }
        return false;
    }

    public static DialogBean getShowingDialogBean() {
        return showingBean;
    }

    public static boolean isSeniorDialogShowing() {
        // Priorities 0 to 3 are senior.
        return showingBean != null && showingBean.getPriority() < SENIOR_PRIORITY;
    }

    /** Closes the dialog that shows and drops the waiting ones, for a page that takes the screen. */
    public static void stopShow() {
        waiting.clear();
        DialogBean bean = showingBean;
        // Cleared before dismiss, so the dismiss listener's onDialogClosed sees another bean and
        // does nothing.
        showingBean = null;
        if (bean != null && bean.getDialog() != null && bean.getDialog().isShowing()) {
            bean.getDialog().dismiss();
        }
    }

    /** Called by a bean whose dialog closed (or could not be made): the next waiting one shows. */
    public static void onDialogClosed(DialogBean bean) {
        // A close from a bean that no longer holds the slot, such as one stopShow released, must
        // not free it.
        if (showingBean != bean) {
            return;
        }
        showingBean = null;
        if (waiting.isEmpty()) {
            return;
        }
        DialogBean next = waiting.get(0);
        for (DialogBean candidate : waiting) {
            // Strictly smaller keeps the earliest among equals: waiting priorities 5, 3, 3 pick
            // the first 3.
            if (candidate.getPriority() < next.getPriority()) {
                next = candidate;
            }
        }
        waiting.remove(next);
        showingBean = next;
        // a bean whose screen is finishing shows nothing and closes at once: the next one is taken
        next.showDialog();
    }

    private static boolean isQueued(DialogBean.DialogType type) {
        if (showingBean != null && showingBean.getType() == type) {
            return true;
        }
        for (DialogBean bean : waiting) {
            if (bean.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
