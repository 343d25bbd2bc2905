/*
 * Gives loading fragments a private background thread. A HandlerThread is started in
 * onActivityCreated, subclasses queue message codes with the send methods, and each message
 * reaches doHandleMessageInBackground on that thread. The thread is quit in onDestroy, and
 * messages that arrive while the fragment is not added are dropped.
 */
package com.velririo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public abstract class BaseHandlerFragment extends BaseLoadingFragment {

    private Handler mWorkerHandler = null;
    private HandlerThread mHandlerThread = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initWorkerHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    private void initWorkerHandler() {
        // Both null checks let a repeated onActivityCreated reuse the running thread and handler
        // instead of starting another.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("worker handler");
            mHandlerThread.start();
        }

        if (mWorkerHandler == null) {
            mWorkerHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Messages handled after the fragment has been removed are discarded rather
                    // than passed on.
                    if (isAdded()) {
                        doHandleMessageInBackground(msg);
                    }
                }
            };
        }
    }

    protected void sendMessage(int what) {
        if (mWorkerHandler != null) {
            // Any pending message with the same code is removed first, so rapid repeats collapse
            // into one pending message. Before onActivityCreated the call is ignored.
            mWorkerHandler.removeMessages(what);
            Message.obtain(mWorkerHandler, what).sendToTarget();
        }
    }

    protected void sendMessageDelay(int what, long delay) {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeMessages(what);
            Message m = Message.obtain(mWorkerHandler, what);
            mWorkerHandler.sendMessageDelayed(m, delay);
        }
    }

    protected void sendMessage(Message message) {
        mWorkerHandler.sendMessage(message);
    }

    protected abstract void doHandleMessageInBackground(Message msg);

}
