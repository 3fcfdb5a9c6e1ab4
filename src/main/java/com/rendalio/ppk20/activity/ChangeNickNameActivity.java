/*
 * Edits the cached user's display name. save sends the typed nickname through the shared
 * PersonManager, and on the matching success result the cached name is updated and the screen
 * closes. The screen registers as the manager's listener in onCreate and removes itself in
 * onDestroy. Failures arrive in onFailed but produce no feedback.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.view.View;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.View.ClearEditText;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;

/**
 * 修改昵称界面
 *
 */
public class ChangeNickNameActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener{

    private PersonManager manager;
    private ClearEditText et_nickname;
    private String nickname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changenickname);

        manager = (PersonManager) ManagerFactory.getInstance().getManager(
                ManagerFactory.TYPE.TYPE_PERSON);
        manager.registeListener(this);

        initView();
    }

    private void initView() {
        et_nickname= (ClearEditText) findViewById(R.id.et_nickname);
    }

    /**
     * An empty field is ignored without any message; whitespace-only text has a length above zero
     * and is sent as it is.
     */
    public void save(View view){
        nickname=et_nickname.getText().toString();
        if(nickname.length()>0){
            manager.changenickname(nickname);
        }
    }

    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // The cached user name changes only on its own result. It takes the value captured when
        // save was tapped, not the current field text.
        if(type==PersonManager.PERSON_TYPE_CHANGE_NICKNAME){
            MyApplication.userinfo.userName=nickname;
            finish();
        }
    }

    @Override
    public void onFailed(int type, String reason) {

    }

    @Override
    public int getSelectTag() {
        return 0;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the shared manager stops calling back into
        // this closed screen.
        manager.unRegisteListener(this);
    }
}
