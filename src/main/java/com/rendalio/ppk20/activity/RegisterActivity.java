/*
 * Registers a user with a phone number, an SMS code and a password, talking to the PersonManager
 * taken from ManagerFactory. onCreate registers this screen as the manager's listener, then
 * initView finds the fields and initData wires the buttons and creates a 60-second countdown.
 * sendverify and register each check their inputs in a fixed order and stop at the first failure,
 * marking that field with an error, focus and a shake. A send request starts the countdown, which
 * locks the send label until it finishes or the send fails. Results come back through
 * onSuccessUpdate and onFailed, and a successful registration closes the screen.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.MD5Util;
import com.rendalio.ppk20.Util.MyUtils;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.View.ClearEditText;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;

public class RegisterActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener {
    private ClearEditText et_phone;
    private ClearEditText et_vetify;
    private ClearEditText et_password;
    private TextView send_verify_tv;
    private CheckBox is_agree_ck;
    private Button btn_register;
    private TextView register_agreement_tv;
    private PersonManager manager;

    /**
     * Created in initData and started by each accepted send request; onFailed and onDestroy cancel
     * it.
     */
    public TimeCount time;
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        manager=(PersonManager)ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_PERSON);
        // Registered before any click can send a request, so every answer reaches this screen.
        manager.registeListener(this);
        initView();
        initData();
    }

    public void initView() {
        et_phone = (ClearEditText) findViewById(R.id.et_phone);
        et_vetify = (ClearEditText) findViewById(R.id.et_vetify);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        send_verify_tv = (TextView) findViewById(R.id.send_verify_tv);
        btn_register = (Button) findViewById(R.id.register_btn);
        register_agreement_tv = (TextView) findViewById(R.id.register_agreement_tv);
        is_agree_ck = (CheckBox) findViewById(R.id.is_agree_ck);
    }

    public void initData() {
        send_verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendverify();
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        register_agreement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 60000 ms in total with a tick every 1000 ms, so the label counts down about sixty times.
        time = new TimeCount(60000, 1000);
    }

    public void sendverify() {
        if (!NetworkUtils.isNetWorkConnected(this)) {
            showToast(getResources().getString(R.string.no_network));
        } else if (TextUtils.isEmpty(et_phone.getText())) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.no_empty_phone));
            et_phone.setShakeAnimation();
        } else if (!MyUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length()<11) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.phone_wrong_format));
            et_phone.setShakeAnimation();
        } else {
            String phone = et_phone.getText().toString();
            // The timer starts before the request, so the label is locked at once and a second tap
            // cannot send again during the wait.
            time.start();
            showProgressBar(true);
            manager.sendverify(phone, 0);
        }
    }

    public void register() {
        if (!NetworkUtils.isNetWorkConnected(this)) {
            showToast(getResources().getString(R.string.no_network));
        } else if (TextUtils.isEmpty(et_phone.getText())) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.no_empty_phone));
            et_phone.setShakeAnimation();
        } else if (!MyUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length()<11) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.phone_wrong_format));
            et_phone.setShakeAnimation();
        } else if (TextUtils.isEmpty(et_vetify.getText())) {
            et_vetify.requestFocus();
            et_vetify.setError(getResources().getString(R.string.no_empty_code));
            et_vetify.setShakeAnimation();
        }  else if (TextUtils.isEmpty(et_password.getText())) {
            et_password.requestFocus();
            et_password.setError(getResources().getString(R.string.no_empty_pass));
            et_password.setShakeAnimation();
        }else if (et_password.getText().length() < 6) {
            et_password.setError((getResources().getString(R.string.no_low_pass)));
            et_password.requestFocus();
            et_password.setShakeAnimation();
        } else if (!is_agree_ck.isChecked()) {
            showToast(R.string.please_agree);
        } else {
            showProgressBar(true);
            String phone = et_phone.getText().toString();
            String password = et_password.getText().toString();
            String verify = et_vetify.getText().toString();

            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            } else {
                showProgressBar(true, getResources().getString(R.string.it_is_registered));
                MyUtils.hideSoftKeyboard(this, et_phone);
                // Only the result of MD5Util.MD5, lowercased, goes to the manager; the plain
                // password entered is not passed on.
                String encodepwd = MD5Util.MD5(password).toLowerCase();
                manager.register(phone, encodepwd,verify);
            }
        }
    }
    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // The progress bar is hidden for every answer, whatever its type.
        showProgressBar(false);
        if (type == PersonManager.PERSON_TYPE_SENDVERIFY){
            send_verify_tv.setText(getString(R.string.ask_send_sms_auth));
            Toast.makeText(MyApplication.getInstance().getCurrentActivity(),getString(R.string.send_code_success),Toast.LENGTH_SHORT).show();
        }else if (type == PersonManager.PERSON_TYPE_REGISTER){
            Toast.makeText(MyApplication.getInstance().getCurrentActivity(),getString(R.string.register_success),Toast.LENGTH_SHORT).show();
            // Registration success closes this screen straight after the toast.
            finish();
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        showProgressBar(false);
        // When a code cannot be sent, the countdown is cancelled and the label is reset and made
        // clickable again, so the user can retry at once instead of waiting for the minute to
        // pass.
        if (type == PersonManager.PERSON_TYPE_SENDVERIFY){
            Toast.makeText(MyApplication.getInstance().getCurrentActivity(),reason,Toast.LENGTH_SHORT).show();
            time.cancel();
            send_verify_tv.setText("获取验证码");
            send_verify_tv.setClickable(true);
        }else if (type == PersonManager.PERSON_TYPE_REGISTER){
            Toast.makeText(MyApplication.getInstance().getCurrentActivity(),reason,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getSelectTag() {
        return 0;
    }
    /**
     * An inner, non-static class, so its callbacks can reach send_verify_tv and the resources of
     * this screen.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send_verify_tv.setText(getResources().getString(R.string.revalidated));
            send_verify_tv.setClickable(true);
        }

        /**
         * Each tick disables the label and shows the whole seconds left; for example, 42700 ms
         * left shows 42 followed by the seconds string, since the division truncates.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            send_verify_tv.setClickable(false);
            send_verify_tv.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
        }
    }

    /**
     * Cancelling the timer stops it from writing to the label after the screen is gone, and
     * unregistering stops manager callbacks into it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.unRegisteListener(RegisterActivity.this);
        time.cancel();
    }
}
