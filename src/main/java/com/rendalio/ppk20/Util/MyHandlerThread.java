/*
 * Runs posted tasks one at a time on a dedicated HandlerThread, fed through a synchronized queue.
 * A separate plain thread polls the queue every 300 ms and hands at most one task per pass to the
 * HandlerThread's looper, so tasks keep their posting order but are paced: three tasks posted
 * together start at roughly 0, 300 and 600 ms. postRunnableToMainThread skips the queue and posts
 * straight to the application's handler.
 */
package com.rendalio.ppk20.Util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.rendalio.ppk20.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyHandlerThread {
    private HandlerThread mHandlerThread = null;

    private MyHandler mHandler = null;

    private Handler mMainHandler = null;

    private List<Runnable> mRunnableList = Collections.synchronizedList(new ArrayList<>());

    private boolean isContinue = true;

    class MyHandler extends Handler {
        MyHandler() {
            super();
        }

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMainHandler.sendMessage(msg);
        }
    }

    public MyHandlerThread(String threadName) {
        mHandlerThread = new HandlerThread(threadName);
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());

        // Read once at construction, so MyApplication.getInstance() must already return the
        // application by the time this object is built.
        mMainHandler = MyApplication.getInstance().mHandler;

        new Thread(mRunnable).start();
    }

    public void postRunnable(Runnable r) {
        if (r != null) {
            mRunnableList.add(r);
        }
    }

    public void postRunnableToMainThread(Runnable r) {
        if (r != null) {
            mMainHandler.post(r);
        }
    }

    // 每 300ms 取出一个排队的任务交给 HandlerThread 执行
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            while (isContinue) {
                if (mRunnableList.size() > 0) {
                    Runnable r = mRunnableList.remove(0);
                    if (r != null) {
                        mHandler.post(r);
                    }
                }
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
