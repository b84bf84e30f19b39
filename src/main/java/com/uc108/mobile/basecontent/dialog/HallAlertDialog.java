/*
 * Builder collects the title, description, buttons, outside-touch listener, cancel flag and an
 * optional content view. create turns these into a new dialog, whose content is either the
 * caller's view or a vertical layout built here. In the built layout, each button runs its
 * listener and then dismisses the dialog. onTouchEvent reports a touch-down outside the window to
 * the outside listener and then hands the event on to Dialog's usual handling.
 */
package com.uc108.mobile.basecontent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The hall's alert: a title, a description and up to two buttons, or a content view of its own. */
public class HallAlertDialog extends Dialog {
    private OnTouchOutsideListener outsideListener;

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }

    /**
     * Private, so dialogs come only from Builder.create. The title feature is dropped here, before
     * any content is set, because requestWindowFeature must come before setContentView.
     */
    private HallAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested, so each gesture reports at most once. The event reaches
        // super.onTouchEvent whether or not it was outside.
        if (outsideListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            // The decor view's hit rect is the window's frame; a touch-down at x = -5, left of the
            // window, falls outside it and fires the listener.
            getWindow().getDecorView().getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                outsideListener.onTouchOutside();
            }
        }
        return super.onTouchEvent(event);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private OnTouchOutsideListener outsideListener;
        /**
         * By default the back key can cancel the dialog, until setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * Null by default, which makes create build the standard layout.
         */
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setOutsideListener(OnTouchOutsideListener listener) {
            outsideListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A view of the caller's own that replaces title, description and buttons. */
        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings, so one Builder can produce
         * several dialogs.
         */
        public HallAlertDialog create() {
            HallAlertDialog dialog = new HallAlertDialog(context);
            dialog.outsideListener = outsideListener;
            dialog.setCancelable(cancelable);
            // buildContent runs only when no content view was given.
            dialog.setContentView(contentView != null ? contentView : buildContent(dialog));
            return dialog;
        }

        private View buildContent(HallAlertDialog dialog) {
            // 16 dp in pixels: at density 2.0 this is 32 px, and at 1.5 it is 24, since the cast
            // truncates.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            // A null or empty title adds no view, so an untitled dialog starts with the
            // description.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView);
            }
            if (!TextUtils.isEmpty(description)) {
                TextView descriptionView = new TextView(context);
                descriptionView.setText(description);
                descriptionView.setPadding(0, padding, 0, padding);
                root.addView(descriptionView);
            }
            // The row is horizontal, LinearLayout's default, and negative is added first so it
            // sits left of positive. The row is added even when neither button has text.
            LinearLayout buttons = new LinearLayout(context);
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            return root;
        }

        private void addButton(final HallAlertDialog dialog, LinearLayout buttons, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only null text skips the button; an empty string still makes a blank button.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener leaves a button that only dismisses. Otherwise the listener
                    // gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE as which, and the
                    // dialog closes after it returns.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            // Width 0 with weight 1 shares the row: two buttons take half each, and a single
            // button takes the whole width.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
