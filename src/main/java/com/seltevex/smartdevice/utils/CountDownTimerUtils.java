/*
 * Ticks run on a main-looper Handler. start sets an end time on the elapsed-realtime clock and
 * posts a first message; each message then either finishes, or ticks and posts the next one.
 * start, cancel and each message share the object's lock, so a cancel from another thread never
 * lands in the middle of a tick.
 */
package com.seltevex.smartdevice.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A count-down like CountDownTimer that may also be cancelled from inside onTick: no tick or
 * finish follows a cancel.
 */
public abstract class CountDownTimerUtils {

    private static final int MSG = 1;
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private boolean mCancelled;

    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public synchronized final CountDownTimerUtils start() {
        mCancelled = false;
        // A zero or negative length finishes at once, on the caller's thread, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerUtils.this) {
                if (mCancelled) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                onTick(millisLeft);
                // Checked again because onTick may have called cancel, and that cancel found no
                // message to remove, since the next one is posted only below.
                if (mCancelled) {
                    return;
                }
                // Each wait is at most one interval and never runs past the end. With 2500 ms left
                // and a 1000 ms interval, ticks come at about 2500, 1500 and 500 ms left, then the
                // finish follows 500 ms later. Each delay counts from after onTick returns.
                sendMessageDelayed(obtainMessage(MSG), Math.min(millisLeft, mCountdownInterval));
            }
        }
    };
}
