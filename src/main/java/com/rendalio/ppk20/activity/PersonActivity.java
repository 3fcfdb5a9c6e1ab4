/*
 * Shows the user's name and round head image from MyApplication.userinfo, refreshed in every
 * onResume, and opens the other account screens from click handlers. Screens that need a login go
 * through startLoggedIn, which sends the user to the login screen while userinfo is null.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.View.NetImageView;

/**
 * 个人中心
 */
public class PersonActivity extends BaseFragmentActivity {
    private NetImageView img_person_head;
    private TextView tv_person_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        img_person_head = (NetImageView) findViewById(R.id.img_person_head);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        img_person_head.setCirclable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may have logged in, out or changed name or head on another screen.
        img_person_head.setImageResource(R.mipmap.portrait);
        if (MyApplication.userinfo == null) {
            tv_person_name.setText(getString(R.string.click_login));
            return;
        }
        // A null or empty userName falls back to the account.
        if (MyApplication.userinfo.userName != null && !MyApplication.userinfo.userName.equals("")) {
            tv_person_name.setText(MyApplication.userinfo.userName);
        } else {
            tv_person_name.setText(MyApplication.userinfo.account);
        }
        img_person_head.loadImage(MyApplication.userinfo.logo);
    }

    /**
     * With nobody logged in the head opens login, otherwise the user info screen.
     */
    public void head(View view) {
        if (MyApplication.userinfo == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    public void collect(View view) {
        startLoggedIn(CollectActivity.class);
    }

    public void message(View view) {
        startLoggedIn(MessageActivity.class);
    }

    public void setmovier(View view) {
        // The screens opened by setmovier, feedback and useitem need no login.
        startActivity(new Intent(this, SetMovierActivity.class));
    }

    public void feedback(View view) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    public void useitem(View view) {
        startActivity(new Intent(this, UseItemActivity.class));
    }

    // 未登录时先登录
    private void startLoggedIn(Class<?> cls) {
        if (MyApplication.userinfo == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, cls));
        }
    }
}
