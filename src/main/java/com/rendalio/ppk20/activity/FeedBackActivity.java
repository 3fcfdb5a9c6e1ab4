/*
 * Collects free-text feedback and submits it through the shared PersonManager, whose results come
 * back through the OnDataListener callbacks. The manager is fetched and this screen registered as
 * its listener in onCreate, and unregistered in onDestroy, so results reach the screen only
 * between those two points. commit checks the text before any request is sent. A feedback success
 * closes the screen; a failure leaves it open and shows the manager's message.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener {
    private EditText et_feedback;

    private PersonManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        manager = (PersonManager) ManagerFactory.getInstance()
                .getManager(ManagerFactory.TYPE.TYPE_PERSON);
        manager.registeListener(this);
        initView();
    }

    private void initView() {
        et_feedback = (EditText) findViewById(R.id.et_feedback);
    }

    /**
     * 提交反馈
     */
    public void commit(View v) {
        String comment = et_feedback.getText().toString();
        // Text under five characters is refused with a toast and nothing is sent. For example
        // "good" (4) is rejected while "great" (5) goes to the manager. Spaces count toward the
        // length.
        if (comment.length() < 5) {
            Toast.makeText(this, getString(R.string.less_five), Toast.LENGTH_SHORT).show();
        } else {
            manager.feedback(comment);
        }
    }

    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // The listener receives results for every request type; only the feedback type is handled
        // on this screen.
        if (type == PersonManager.PERSON_TYPE_FEEDBACK) {
            Toast.makeText(this, getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailed(int type, String msg) {
        if (type == PersonManager.PERSON_TYPE_FEEDBACK) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getSelectTag() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registeListener call made in onCreate, so this finished screen stops being
        // the manager's listener.
        manager.unRegisteListener(this);
    }
}
