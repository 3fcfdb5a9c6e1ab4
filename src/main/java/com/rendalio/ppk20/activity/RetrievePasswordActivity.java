/*
 * Lets a user reset a forgotten password using their phone number. The send link checks the phone
 * and asks the shared PersonManager to send a verification code. reterieve checks the phone, the
 * code and the new password, then submits the password as a lowercase MD5 hash. Replies arrive
 * through the OnDataListener callbacks, which hide the progress bar and then either reset the send
 * link or close the screen. The activity registers with the manager in onCreate and unregisters in
 * onDestroy, and a TimeCount countdown locks the send link between requests.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.StringRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.MD5Util;
import com.rendalio.ppk20.Util.MyUtils;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.View.ClearEditText;
import com.rendalio.ppk20.View.LoadingDialog;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;

public class RetrievePasswordActivity extends BaseFragmentActivity implements
		AbstractManager.OnDataListener {

	private CheckBox is_agree_ck;
	private TextView register_agreement_tv, send_verify_tv;
	private String verificationCode;
	private ClearEditText et_vetify, et_phone, et_password;
	private PersonManager manager;
	private LoadingDialog prossdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		// The factory returns a manager by type, cast here to PersonManager; its callbacks reach
		// this screen from registration until onDestroy.
		manager = (PersonManager) ManagerFactory.getInstance().getManager(
				ManagerFactory.TYPE.TYPE_PERSON);
		manager.registeListener(this);
		// initView must run first, because initData attaches listeners to views that initView
		// looks up.
		initView();
		initData();
	}

	public void initView() {
		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		et_vetify = (ClearEditText) findViewById(R.id.et_vetify);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		send_verify_tv = (TextView) findViewById(R.id.send_verify_tv);
		register_agreement_tv = (TextView) findViewById(R.id.register_agreement_tv);
		is_agree_ck = (CheckBox) findViewById(R.id.is_agree_ck);

		prossdialog = new LoadingDialog(this);
	}

	public void initData() {
		send_verify_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendverify();
			}
		});
		register_agreement_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// 60000 ms in total with 1000 ms ticks, so the link counts down about 60 seconds, one
		// second per tick; time must exist before sendverify calls start().
		time = new TimeCount(60000, 1000);
	}

	/**
	 * Checks run in order (network, empty phone, phone format) and only the first failing check is
	 * reported.
	 */
	public void sendverify() {
		if (!NetworkUtils.isNetWorkConnected(RetrievePasswordActivity.this)) {
			showToast(getResources().getString(R.string.no_network));
		} else if (TextUtils.isEmpty(et_phone.getText())) {
			et_phone.requestFocus();
			et_phone.setError(getResources().getString(
					R.string.no_empty_phone));
			et_phone.setShakeAnimation();
		} else if ((!MyUtils.checkPhone(et_phone.getText().toString())|| (et_phone.getText().toString().length()<11))) {
			et_phone.requestFocus();
			et_phone.setError(getResources().getString(
					R.string.phone_wrong_format));
			et_phone.setShakeAnimation();
		} else {
			String phone = et_phone.getText().toString();
			// The countdown starts before the request, so the link locks at once; it keeps running
			// if the request fails.
			time.start();
			showProgressBar(true);
			manager.sendverify(phone, 1);
		}
	}

	public void reterieve(View v) {
		if (!NetworkUtils.isNetWorkConnected(RetrievePasswordActivity.this)) {
			showToast(getResources().getString(R.string.no_network));
		} else if ((!MyUtils.checkPhone(et_phone.getText().toString())|| (et_phone.getText().toString().length()<11))) {
			et_phone.requestFocus();
			et_phone.setError(getResources().getString(
					R.string.phone_wrong_format));
			et_phone.setShakeAnimation();
		} else if (TextUtils.isEmpty(et_vetify.getText())) {
			et_vetify.requestFocus();
			et_vetify.setError(getResources()
					.getString(R.string.no_empty_code));
			et_vetify.setShakeAnimation();
		} else if (TextUtils.isEmpty(et_password.getText())) {
			et_password.requestFocus();
			et_password.setError(getResources().getString(
					R.string.no_empty_new_pass));
			et_password.setShakeAnimation();
		} else if (et_password.getText().length() < 6) {
			et_password.setError(getResources().getString(
					R.string.no_low_new_pass));
			et_password.requestFocus();
			et_password.setShakeAnimation();
		}
		else {
			String phone = et_phone.getText().toString();
			String password = et_password.getText().toString();
			String verify = et_vetify.getText().toString();
			// The manager receives the lowercase hex MD5 digest rather than the typed password.
			String encodepwd = MD5Util.MD5(password).toLowerCase();
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
				showProgressBar(true);
				manager.resetPassword(phone, encodepwd,verify);
			}
		}
	}

	public TimeCount time;

	/**
	 * Locks send_verify_tv while counting down and shows the remaining seconds.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the full period ends, the link text is restored and the link can be tapped
			// again.
			send_verify_tv.setText(getResources().getString(
					R.string.revalidated));
			send_verify_tv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send_verify_tv.setClickable(false);
			// For example, 45000 ms left gives "45" followed by the seconds string.
			send_verify_tv.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.second));
		}
	}

	@Override
	public void onSuccessUpdate(int type, Object obj) {
		// The progress bar is hidden for every callback, including types this screen ignores.
		showProgressBar(false);
		// 获取验证码
		if (type == PersonManager.PERSON_TYPE_SENDVERIFY) {
			if (obj != null && obj instanceof StringRespone) {
				// Once the code has been sent, the countdown is cancelled and the link unlocked
				// immediately, so onFinish does not fire.
				time.cancel();
				send_verify_tv.setText(getString(R.string.ask_send_sms_auth));
				send_verify_tv.setClickable(true);
			}
			// 找回密码
		} else if (type == PersonManager.PERSON_TYPE_RESETPWD) {
			// The toast uses the application's current activity as its context, and then this
			// screen closes.
			Toast.makeText(MyApplication.getInstance().getCurrentActivity(),
					getString(R.string.success), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onFailed(int type, String reason) {
		showProgressBar(false);
		// Failures from other request types on the shared manager are ignored.
		if (type == PersonManager.PERSON_TYPE_SENDVERIFY
				|| type == PersonManager.PERSON_TYPE_RESETPWD) {
			Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getSelectTag() {
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.unRegisteListener(this);
		// Cancelling stops later ticks from updating views after the activity is destroyed.
		time.cancel();
	}
}
