package com.rendalio.ppk20;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.rendalio.ppk20.Util.ActivityHistoryManager;

/**
 * Base of every screen: keeps MyApplication's current activity and the activity history up to
 * date, and offers a shared progress dialog and toasts (also used statically by AbstractManager).
 */
public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setCurrentActivity(this);
        ActivityHistoryManager.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen makes this one current again.
        MyApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHistoryManager.onDestroy(this);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showProgressBar(boolean show) {
        showProgressBar(show, null);
    }

    /**
     * Shows or dismisses the progress dialog; the message replaces the previous one when given.
     * Safe to call from listener callbacks on other threads.
     */
    public void showProgressBar(final boolean show, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(show, message);
                }
            });
            return;
        }
        if (show) {
            if (isFinishing()) {
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(true);
            }
            if (message != null) {
                mProgressDialog.setMessage(message);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
