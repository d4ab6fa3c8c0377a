/*
 * Keeps an absolute deadline on the elapsedRealtime clock and drives itself with one kind of
 * message on a main-looper Handler. Each message either finishes the countdown or calls onTick and
 * posts the next message. start, cancel, pause and resume change two flags and the deadline under
 * the timer's lock. The handler takes the same lock, so a message already queued sees the new
 * state and drops itself.
 */
package com.template.overlay.camera.effects.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Count down to a time in the future, with onTick every countDownInterval. Unlike the platform
 * timer it can be paused and resumed from where it stopped. Once it has finished or was cancelled,
 * pause and resume do nothing, so onFinish runs at most once a start.
 */
public abstract class CountDownTimer {
    private static final int MSG = 1;
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    /**
     * Milliseconds that were left when pause ran; resume builds the new deadline from it.
     */
    private long mPauseTimeLeft;
    private boolean mPaused = false;
    /**
     * Starts out true, so pause and resume do nothing before the first start.
     */
    private boolean mStopped = true;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        // Clearing any queued message keeps a restart from producing two tick chains.
        mHandler.removeMessages(MSG);
        mPaused = false;
        mStopped = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first tick is queued with no delay, so onTick runs on the main looper soon after
        // start returns.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public final synchronized void cancel() {
        mStopped = true;
        mHandler.removeMessages(MSG);
    }

    public final synchronized void pause() {
        if (!mStopped && !mPaused) {
            // A 1000 ms timer paused 600 ms after start keeps 400 here.
            mPauseTimeLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            mPaused = true;
            mHandler.removeMessages(MSG);
        }
    }

    public final synchronized void resume() {
        if (!mStopped && mPaused) {
            mPaused = false;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeLeft;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
    }

    /**
     * Bound to the main looper, so onTick and onFinish always run on the main thread, whichever
     * thread called start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (mStopped || mPaused) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    // Stopped is set before onFinish runs, so a later message or pause/resume
                    // finds the timer finished, and onFinish may call start again.
                    mStopped = true;
                    onFinish();
                } else {
                    onTick(millisLeft);
                    // Never waits past the deadline: with 40 ms left and a 100 ms interval, the
                    // next message comes in 40 ms and finishes.
                    sendMessageDelayed(obtainMessage(MSG), Math.min(millisLeft, mCountdownInterval));
                }
            }
        }
    };
}
