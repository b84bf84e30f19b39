package com.cymevo.m.hallhomemodule.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.util.RedPointUtil;

/**
 * The hall's bottom bar: the signed-in user's portrait (the nickname's first character) and
 * nickname, with a red point while any of the hall's red points is on.
 */
public class GameAggregationBottomBar extends LinearLayout {
    /** The hall screen that shows the bar. */
    public Activity activity;
    private final TextView portrait;
    private final TextView nickname;
    private final View redPoint;

    public GameAggregationBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this bar, so the findViewById calls below find its views among
        // the bar's children.
        LayoutInflater.from(context).inflate(R.layout.widget_gameaggregation_bottombar, this, true);
        portrait = (TextView) findViewById(R.id.tv_bottombar_portrait);
        nickname = (TextView) findViewById(R.id.tv_bottombar_nickname);
        redPoint = findViewById(R.id.v_bottombar_red_point);
    }

    public void showPortrait() {
        String name = ProfileManager.getInstance().getUserProfile().getNickName();
        // An empty nickname is replaced by the not-logged-in text, so the portrait has a first
        // character to take.
        if (TextUtils.isEmpty(name)) {
            name = getContext().getString(R.string.bottombar_not_logged_in);
        }
        nickname.setText(name);
        portrait.setText(name.substring(0, 1));
        // A null type asks whether any of the hall's red points is on.
        redPoint.setVisibility(RedPointUtil.isRedpointShow(null) ? VISIBLE : GONE);
    }
}
