/*
 * Each listener keeps one timestamp, so every view with its own listener is timed on its own.
 */
package com.seltevex.smartdevice.utils;

import android.view.View;

/**
 * A click listener that sends a click coming within a second of the last one to onFastClick, and
 * others to onSingleClick.
 */
public abstract class CustomClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_INTERVAL) {
            onFastClick();
        } else {
            // Only a single click moves the mark, so a run of fast clicks does not stretch the
            // window: clicks at 0, 600 and 1100 ms come out single, fast, single.
            mLastClickTime = now;
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();

    protected abstract void onFastClick();
}
