/*
 * Lets the user attach a phone number to the cached account in two steps: request an SMS code for
 * the typed number, then submit the number together with that code. The screen registers with the
 * shared PersonManager from ManagerFactory, and the manager reports send-code and bind results
 * through onSuccessUpdate and onFailed. A 60-second TimeCount keeps the send label unclickable
 * while it counts down. The label becomes clickable again when the countdown finishes or when a
 * send-code success cancels it. Registration in onCreate is paired with removal in onDestroy.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.StringRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.MyUtils;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.View.ClearEditText;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;

/**
 * 绑定手机界面
 *
 */
public class BindMobileActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener {


    /**
     * The factory result is cast to PersonManager, so a different manager type there fails with a
     * ClassCastException in onCreate.
     */
    private PersonManager manager;
    private ClearEditText et_phone, et_vetify;
    private TextView send_verify_tv;
    /**
     * Created in initData; sendverify, onSuccessUpdate and onDestroy all use it without a null
     * check, so initData must have run first.
     */
    public TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindmobile);

        manager = (PersonManager) ManagerFactory.getInstance().getManager(
                ManagerFactory.TYPE.TYPE_PERSON);
        manager.registeListener(this);

        // initView must come first, because initData attaches a click listener to send_verify_tv,
        // which is null until it has been found.
        initView();
        initData();
    }

    public void initData() {

        send_verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendverify();
            }
        });

        // 60000 ms with 1000 ms ticks counts down for one minute; onTick's integer division turns,
        // for example, 59400 ms left into a label of 59.
        time = new TimeCount(60000, 1000);
    }

    private void initView() {
        et_phone = (ClearEditText) findViewById(R.id.et_phone);
        et_vetify = (ClearEditText) findViewById(R.id.et_vetify);
        send_verify_tv = (TextView) findViewById(R.id.send_verify_tv);
    }


    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // Cleared before the type check, so any result type coming from the manager hides the
        // spinner.
        showProgressBar(false);
        // A StringRespone for a sent code stops the countdown. cancel() does not run onFinish, so
        // the send label and the button's clickable state are restored here.
        if (type == PersonManager.PERSON_TYPE_SENDVERIFY) {
            if (obj != null && obj instanceof StringRespone) {
                time.cancel();   //取消计时器
                send_verify_tv.setText(getString(R.string.ask_send_sms_auth));
                send_verify_tv.setClickable(true);
            }
        } else if (type == PersonManager.PERSON_TYPE_BIND_MOBILE) {
           //绑定成功
            MyApplication.userinfo.mobile = et_phone.getText().toString();
            // The toast is shown through the application's current activity, and then finish
            // closes this screen.
            Toast.makeText(MyApplication.getInstance().getCurrentActivity(), getString(R.string.success), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        showProgressBar(false);
        // Only the two request types this screen starts show their reason as a toast; other
        // failures just clear the spinner.
        if (type == PersonManager.PERSON_TYPE_SENDVERIFY || type == PersonManager.PERSON_TYPE_BIND_MOBILE) {
            Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getSelectTag() {
        return 0;
    }

    //发送短信验证
    public void sendverify() {
        //检查网络
        if (!NetworkUtils.isNetWorkConnected(this)) {
            // Checks run in order (network, non-empty, format), and each failure returns before
            // the timer starts, so the send label stays clickable.
            showToast(getResources().getString(R.string.no_network));
            return;
        }
        //检查电话号码
        if (TextUtils.isEmpty(et_phone.getText())) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.no_empty_phone));
            et_phone.setShakeAnimation();
            return;
        }
        // A valid number must pass MyUtils.checkPhone and also be at least 11 characters long; for
        // example, a 10-character entry is rejected here even if checkPhone accepts it.
        if (!MyUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length() < 11) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.phone_wrong_format));
            et_phone.setShakeAnimation();
        } else {
            String phone = et_phone.getText().toString();
            // The countdown starts before the request, so the label is disabled from the first
            // tick; the 2 is forwarded unchanged to PersonManager.sendverify.
            time.start();   //开始计时
            showProgressBar(true);
            manager.sendverify(phone, 2);
        }
    }

    //绑定手机
    public void bindmobile(View view) {
        // Applies the same network and phone checks as sendverify and then requires a non-empty
        // code; unlike sendverify, it shows no spinner before sending.
        if (!NetworkUtils.isNetWorkConnected(this)) {
            showToast(getResources().getString(R.string.no_network));
            return;
        }
        if (TextUtils.isEmpty(et_phone.getText())) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.no_empty_phone));
            et_phone.setShakeAnimation();
            return;
        }
        if (!MyUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length() < 11) {
            et_phone.requestFocus();
            et_phone.setError(getResources().getString(R.string.phone_wrong_format));
            et_phone.setShakeAnimation();
        } else if (TextUtils.isEmpty(et_vetify.getText())) {
            et_vetify.requestFocus();
            et_vetify.setError(getResources().getString(R.string.no_empty_code));
            et_vetify.setShakeAnimation();
        } else {
            String phone = et_phone.getText().toString();
            String verify = et_vetify.getText().toString();
            manager.bindmoblie(phone, verify);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from the shared manager so it gets no callbacks after
        // destruction, and stops the countdown that would keep updating its views.
        manager.unRegisteListener(this);
        time.cancel();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Inner, non-static class, so its callbacks reach the activity's send_verify_tv and
         * resources; the two arguments are the total time and the tick interval in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            send_verify_tv.setText(getResources().getString(R.string.revalidated));
            send_verify_tv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Reapplied on every tick, so the label stays unclickable for the whole countdown.
            send_verify_tv.setClickable(false);
            send_verify_tv.setText(millisUntilFinished / 1000
                    + getResources().getString(R.string.second));
        }
    }
}
