package com.garrorex.app;

import android.os.Process;

/**
 * Sends the calls LazyApiCallLib has queued, on the calling thread.
 */
public class LazyApiCallService implements Runnable {

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        new LazyApiCallLib().processQueue();
    }
}
