/*
 * Lazily created singleton running tasks on a pool of two threads. postDelay times the delay on a
 * Handler and then submits the work to the pool. After destory, both post methods do nothing.
 */
package com.rendalio.ppk20.Util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    private static TaskManager manager;
    private Handler mHandler;
    private ExecutorService mExecutor;

    private TaskManager() {
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one.
        mHandler = new Handler();
        mExecutor = Executors.newFixedThreadPool(2);//2个线程并发
    }

    public static TaskManager getInstance() {
        if (manager == null) {
            manager = new TaskManager();
        }
        return manager;
    }

    public void postDelay(final Runnable runnable, final long delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mExecutor != null) {
                    mExecutor.submit(runnable);
                }
            }
        }, delayTime);
    }

    public void post(Runnable runnable) {
        if (mExecutor != null) {
            mExecutor.submit(runnable);
        }
    }

    public void destory() {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        mExecutor = null;
    }

}
