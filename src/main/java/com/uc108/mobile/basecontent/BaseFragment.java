package com.uc108.mobile.basecontent;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.uc108.mobile.broadcast.BroadcastManager;

/** The base of the hall's fragments, hosted by a {@link BaseActivity}. */
public class BaseFragment extends Fragment {
    protected BaseActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) context;
    }

    /** The hosting screen's tag: the fragment's requests are the screen's. */
    public String getRequestTag() {
        // mContext is null before onAttach, so this must not be called earlier.
        return mContext.getRequestTag();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.getInstance().unregisterReceivers(this);
    }
}
