/*
 * Signs a user in on a login screen by account and password, or through WeChat or QQ
 * authorization, and hands every route to a shared PersonManager. Password login sends the
 * username and a lowercased MD5 digest of the password to manager.login. Third-party routes
 * collect an open id, avatar URL and nickname and call manager.third_party_login, passing "1" as
 * the last argument on WeChat paths and "0" on the QQ path. The activity is the manager's listener
 * from onCreate to onDestroy: onSuccessUpdate saves a returned UserInfoRespone and finishes, and
 * onFailed shows the reason. WeChat can also return through the IWXAPI handler, which trades an
 * auth code for a token, then for user info, before making the same manager call.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.HttpRequest;
import com.rendalio.ppk20.Util.MD5Util;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.View.ClearEditText;
import com.rendalio.ppk20.View.LoadingDialog;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, IWXAPIEventHandler,AbstractManager.OnDataListener {

	public static final String TAG_EXTRA_DATA = "extra_data";
	public static final String TAG_IS_FINISH = "is_finish";
	public static final String TAG_FROM_CLASS = "from_class_name";
	private boolean IS_FINISH = false;
	private LoadingDialog prossdialog;
    private String mFromClassName = null;
	private ClearEditText usernameEditText;
	private ClearEditText passwordEditText;
	private CheckBox is_cat_ck; //是否显示密码
	private CheckBox is_agree_ck;//是否同意协议

	/**
	 * Shared manager from the factory. This activity gets its results only through onSuccessUpdate
	 * and onFailed, and only while registered.
	 */
	private PersonManager manager;

	//微信登录
	private LinearLayout weixin_login_ll;
	/**
	 * Filled by GetAccessToken from the token response. WXToken becomes "" when the response has
	 * no access_token.
	 */
	private String WXToken;
	private String WXopenID;
	//qq登录
	private LinearLayout qq_login_ll;
	/**
	 * These static fields are shared by every instance and outlive the activity. initData reloads
	 * the app ids and secret from resources on each creation.
	 */
	private static String qq_appid;
	private static String wx_appid;
	private static String wx_secret;
	/**
	 * Replaced with a new API object each time initData runs. It is public static so code outside
	 * this activity can reach it.
	 */
	public static IWXAPI wx_API;
	private static String QQToken;
	/**
	 * Set in initQQOpenidAndToken and later read by the background thread in getQQUserInfo.
	 */
	private String QQopenID;
	/**
	 * Set to false by login and to true by qqforLogin and wxforLogin.
	 */
	private boolean isThirdLogin = false;//判断现在是否是第三方登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The cast relies on the factory returning a PersonManager for TYPE_PERSON.
		manager = (PersonManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_PERSON);
		// Registration happens before any request can start, so no login result is missed.
		manager.registeListener(this);
		//添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,getString(R.string.weixin_app_id),getString(R.string.weixin_app_secrt));
		// Adds the WeChat platform to the Umeng social SDK before mController.doOauthVerify asks
		// for SHARE_MEDIA.WEIXIN.
		wxHandler.addToSocialSDK();
		// initView must run first, because initData uses the edit texts and login layouts it looks
		// up.
		initView();
		initData();

	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		usernameEditText = (ClearEditText) findViewById(R.id.et_username);
		passwordEditText = (ClearEditText) findViewById(R.id.et_password);
		qq_login_ll = (LinearLayout) findViewById(R.id.qq_login_ll);
		weixin_login_ll = (LinearLayout) findViewById(R.id.weixin_login_ll);
		// Used only by password login. Both manager callbacks dismiss it.
		prossdialog = new LoadingDialog(this);
		is_cat_ck = (CheckBox) findViewById(R.id.is_cat_ck);
		is_agree_ck = (CheckBox)findViewById(R.id.is_agree_ck);
		is_cat_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				passwordEditText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
			}
		});

	}
	/**
	 * 配置初始化信息
	 */
	private void initData(){
		// Every change to the username, typed or set in code, empties the password field.
		usernameEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 更新用户之后如果密码有内容 则清除
				passwordEditText.setText(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		qq_appid = getResources().getString(R.string.qq_app_id);
		wx_appid = getResources().getString(R.string.weixin_app_id);
		wx_secret = getResources().getString(R.string.weixin_app_secrt);
		//微信注册
        wx_API = WXAPIFactory.createWXAPI(getApplicationContext(),wx_appid,false);
		//接收微信发回来的数据
		wx_API.handleIntent(getIntent(),this);
		//qq登录
		qq_login_ll.setOnClickListener(this);
		//微信登录
		weixin_login_ll.setOnClickListener(this);
	}



	/**
	 * 标记第三方登录用的mController对象，用户第三方登录授权
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	@Override
	public void onClick(View view) {
		// Offline clicks show a toast and start no progress indicator or request.
		if(!NetworkUtils.isNetWorkConnected(LoginActivity.this)){
			showToast(getResources().getString(R.string.no_network));
		}else{
			switch (view.getId()){
				case R.id.weixin_login_ll:
					// The progress bar stays up on success until a manager callback hides it.
					// Every failure branch below hides it first.
					showProgressBar(true,getString(R.string.waiting));
					Log.e("ME","微信第三方登录");
					// Umeng authorization runs first; only its onComplete goes on to
					// getPlatformInfo, which fetches the profile.
					mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {
							Toast.makeText( LoginActivity.this, getString(R.string.start_auth), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							showProgressBar(false);
							Toast.makeText( LoginActivity.this, getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							Toast.makeText( LoginActivity.this, getString(R.string.auth_finish), Toast.LENGTH_SHORT).show();
							mController.getPlatformInfo( LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
								@Override
								public void onStart() {
									Toast.makeText( LoginActivity.this, getString(R.string.get_info), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(int status, Map<String, Object> info) {
									// Needs both status 200 and a non-null map. Anything else
									// hides progress and logs the status.
									if (status == 200 && info != null) {
										StringBuilder sb = new StringBuilder();
										Set<String> keys = info.keySet();
										for (String key : keys) {
											// Writes every returned key=value pair to the debug
											// log, one per line.
											sb.append(key + "=" + info.get(key).toString() + "\r\n");
										}
										Log.d("TestData", sb.toString());
                                        String openid = (String) info.get("openid");
										String headimgurl = (String) info.get("headimgurl");
										String nickname = (String) info.get("nickname");
										// Only openid, headimgurl and nickname from the profile
										// map reach the manager.
										manager.third_party_login(openid,headimgurl,nickname,"1");
									} else {
										showProgressBar(false);
										Log.d("TestData", "发生错误：" + status);
									}
								}
							});

						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							showProgressBar(false);
							Toast.makeText( LoginActivity.this, getString(R.string.cancel_auth), Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case R.id.qq_login_ll:
					// A new Tencent instance on each click. getQQUserInfo reuses it through
					// mTencent.
					mTencent = Tencent.createInstance(qq_appid,this);
					//获得openID和token
					showProgressBar(true,getString(R.string.waiting));
					if (!mTencent.isSessionValid()) {
						// Asks for the "all" scope. Results arrive in loginListener.
						mTencent.login(this, "all", loginListener);
					} else {//会话仍有效时先注销再重新登录
						mTencent.logout(this);
						mTencent.login(this, "all", loginListener);
					}
					break;
			}
		}
	}

	@Override
	public void onSuccessUpdate(int type, Object obj) {
		// Both indicators are cleared, because password login uses prossdialog and third-party
		// login uses the progress bar.
		showProgressBar(false);
		prossdialog.dismiss();
		if(type == PersonManager.PERSON_TYPE_LOGIN){
			if(null!=obj && obj instanceof UserInfoRespone){
				// Stores the response's result using the activity MyApplication reports as
				// current, then closes this screen.
				MyApplication.saveUserInfo(((UserInfoRespone)obj).result,MyApplication.getInstance().getCurrentActivity());
				finish();
			}
		}else if(type == PersonManager.PERSON_TYPE_THIRD_PARTY_LOGIN){//第三方登录成功，保存用户信息
			//保存第三方登录得到的   用户信息至本地
			if(null!=obj && obj instanceof UserInfoRespone){
				MyApplication.saveUserInfo(((UserInfoRespone)obj).result,MyApplication.getInstance().getCurrentActivity());
				finish();
			}

		}
	}

	@Override
	public void onFailed(int type, String reason) {
		showProgressBar(false);
		prossdialog.dismiss();
		// Any other type only hides the indicators and shows no message.
		if(type == PersonManager.PERSON_TYPE_LOGIN || type == PersonManager.PERSON_TYPE_THIRD_PARTY_LOGIN){
			Toast.makeText(LoginActivity.this,reason,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getSelectTag() {
		return 0;
	}

	//qq第三方登录
	private Tencent mTencent;


	/**
	 * The base class already filters out null and empty responses, so doComplete always gets a
	 * non-empty JSON object. The overrides show their own toast before calling super, so onError
	 * also shows the base class's errorDetail toast.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.e("ME","QQ登录的回调监听");
			initQQOpenidAndToken(values);
		}

		@Override
		public void onError(UiError e) {
			showProgressBar(false);
			showToast(getString(R.string.auth_error));
			super.onError(e);
		}
		@Override
		public void onCancel() {
			showProgressBar(false);
			showToast(getString(R.string.cancel_auth));
			super.onCancel();
		}
	};


	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				showToast(getString(R.string.login_fail));
				return;
			}
			// The cast assumes the SDK delivers a JSONObject for any non-null response.
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse.length() == 0) {
				showToast(getString(R.string.login_fail));
				return;
			}
			Log.e("ME","登录成功");
			doComplete(jsonResponse);
		}

		/**
		 * No-op hook. Subclasses override it to handle a validated response.
		 */
		protected void doComplete(JSONObject values) {

		}
		@Override
		public void onError(UiError e) {
			showProgressBar(false);
			showToast(e.errorDetail + getString(R.string.login_fail));
		}
		@Override
		public void onCancel() {
			showProgressBar(false);
		}

	}

	public void getQQUserInfo() {
		// The session is valid only after initQQOpenidAndToken has set the token and open id on
		// mTencent.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					showProgressBar(false);
					showToast(e.errorDetail + getString(R.string.login_fail));
				}
				@Override
				public void onComplete(final Object response) {
					// Keeps the progress bar up but changes its text while the third-party login
					// runs.
					showProgressBar(true,getString(R.string.logining));
					// Parsing the profile and calling the manager run on a new thread rather than
					// on the callback's thread.
					Thread thread = new Thread(){
						@Override
						public void run() {
							JSONObject json = (JSONObject)response;
							Log.e("ME","获得qq用户信息详情="+json.toString());
							String figureurl_qq_2 = json.optString("figureurl_qq_2", "");
							String nickname = json.optString("nickname","");
							String sex = "0";
							// A missing gender counts as 女. Only 男 gives sex "1", so
							// {"gender":"男"} becomes "1" and anything else "0".
							if(json.optString("gender","女").equals("男")){
								sex = "1";
							}
							// Uses the open id stored earlier by initQQOpenidAndToken, not a value
							// from this profile response.
							manager.third_party_login(QQopenID,figureurl_qq_2,nickname,"0");


						}
					};
					thread.start();
				}
				@Override
				public void onCancel() {
				}
			};
			// Built from the token held by mTencent, so it depends on setAccessToken having run.
			mQQInfo = new UserInfo(this, mTencent.getQQToken());
			mQQInfo.getUserInfo(listener);
		} else {
			showToast(getString(R.string.login_fail));
		}
	}

	private UserInfo mQQInfo;

	public void initQQOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws if access_token, expires_in or openid is missing. The empty catch
			// then ends the flow with no message.
			QQToken = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			QQopenID = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(QQToken) && !TextUtils.isEmpty(expires)&& !TextUtils.isEmpty(QQopenID)) {
			// The token and open id must be set before getQQUserInfo, because that method checks
			// isSessionValid.
			mTencent.setAccessToken(QQToken, expires);
			mTencent.setOpenId(QQopenID);
				getQQUserInfo();
			}
		} catch (Exception e) {
		}
	}
	public void qqforLogin(String qqopenid,String figureurl_qq_2,String nickname,String sex){
		isThirdLogin = true;

	}

	//wxAPI回调的方法
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one, then hands it to
		// the WeChat API, which calls onReq or onResp.
		setIntent(intent);
		wx_API.handleIntent(intent,this);
		Log.e("ME","执行到onNewIntent");
	}

	/**
	 * 处理微信发来的请求
	 * @param req
	 */
	@Override
	public void onReq(BaseReq req) {
		// Request types 3 and 4 are handled the same way: log and close. Other types are ignored.
		switch (req.getType()) {
			case 3:
				Log.e("ME","微信请求码="+req.toString());
				finish();
				break;
			case 4:
				Log.e("ME","微信请求码="+req.toString());
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * 微信发送后，回调请求得到的结果
	 * @param resp
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.e("ME","微信请求成功回调得到的code>"+resp.toString());
		switch (resp.getType()) {
			//微信授权
			case 1:

				// Denied and cancelled results show a toast only. Only ERR_OK goes on to the token
				// exchange, and other codes are ignored.
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						showToast(getString(R.string.auth_error));
						Log.e("ME","发送被拒绝");
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						showToast(getString(R.string.cancel_auth));
						Log.e("ME","发送被取消");
						break;
					case BaseResp.ErrCode.ERR_OK:
						// The cast to SendAuth.Resp is made only inside the type 1 branch.
						String code = ((SendAuth.Resp)resp).code;
						Log.e("ME","微信请求成功回调得到code");
						this.GetAccessToken(code);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}



	public void GetAccessToken(String code){
		String askurl = null;
		//得到http接口
		 askurl ="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+wx_appid+ "&secret="+wx_secret+ "&code="+code+ "&grant_type=authorization_code";

		// Builds a GET from the app id, app secret, one-time code and authorization_code grant
		// type.
		HttpRequest.reverseGet(null,askurl,new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				// Progress is hidden on every finished response, before the body is checked.
				showProgressBar(false);
				JSONObject json = null;
				try {
					json = new JSONObject(jsonData.toString());
					Log.e("ME","通过临时code去请求真正的token");
					WXToken = json.optString("access_token","");
					// A non-empty access_token marks success. Otherwise the body is read as
					// errcode and errmsg.
					if(!WXToken.equals("")){
						//正常得到值
						int expiresin = json.getInt("expires_in");
						String refreshtoken = json.getString("refresh_token");
						WXopenID= json.getString("openid");
						String scope = json.getString("scope");
						String unionid = json.optString("unionid", "");
						Log.e("ME","unionid="+unionid);
						Log.e("ME","openID="+WXopenID);
						getWXuserInfo(WXToken,WXopenID);
					}else{
						int errcode = json.getInt("errcode");
						String errmsg = json.getString("errmsg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				showProgressBar(false);
				// Hides progress, then keeps the handler's default failure behaviour.
				super.onRequestFail(failData);
			}
		});
	}
	/**
	 * 利用微信返回的access_token和openId，得到用户的详细信息
	 */
	public void getWXuserInfo(String access_token,String openId){
		String myurl = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openId;
		// The logged URL leaves out the access token that the real request carries.
		Log.e("ME","得到用户信息的url>"+"https://api.weixin.qq.com/sns/userinfo?openid="+openId);
		HttpRequest.reverseGet(null,myurl,new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				JSONObject json;
				try {
					json = new JSONObject(jsonData.toString());
					String openid= json.optString("openid", "");
					// A non-empty openid is taken as success. Otherwise errcode and errmsg are
					// logged, and a missing errcode falls into the JSONException log.
					if(!openid.equals("")){
                        //正常获取到用户信息，登录成功
						String nickname =  json.optString("nickname","");
						// When sex is absent it defaults to 1.
						int sex = json.optInt("sex",1);
						String province = json.optString("province","");
						String city = json.optString("city","");
						String country = json.optString("country","");
						String headimgurl = json.optString("headimgurl","");
						String privilege = json.optString("privilege","");
						String unionid = json.optString("unionid", "");
						Log.e("ME   unionid=",unionid);
						// Same manager call and arguments as the Umeng-based WeChat route.
						manager.third_party_login(openid,headimgurl,nickname,"1");
					}else{
						int errcode = json.getInt("errcode");
						String errmsg = json.getString("errmsg");
						Log.e("ME","微信getInfo>>errcode"+errcode+">>errmsg=="+errmsg);
					}
				} catch (JSONException e) {
					Log.e("ME", "微信getwxInfo解析异常");
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				showProgressBar(false);
				super.onRequestFail(failData);
			}
		});

	}
    public void wxforLogin(String openid,String unionid,String nickname,String sex,String headimgurl){
		 isThirdLogin = true;

	}
	/**
	 * 登录
	 */
	public void login(View view) {
		String username = usernameEditText.getText().toString();
		String pwd = passwordEditText.getText().toString();
		// Only exactly empty input is rejected, so a whitespace-only username or password is sent
		// on.
		if (username.equals("")) {
			Toast.makeText(this, getString(R.string.account_null), Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(this, getString(R.string.password_null), Toast.LENGTH_SHORT).show();
		} else {
			isThirdLogin = false;
			// The dialog is dismissed in onSuccessUpdate or onFailed.
			prossdialog.show();
			// The result is lowercased, so the digest sent does not depend on the letter case
			// MD5Util returns.
			String encodepwd = MD5Util.MD5(pwd).toLowerCase();
            manager.login(username,encodepwd);
		}
	}
	/**
	 * 注册账号
	 */
	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	/**
	 * 找回密码
	 */
	public void findbackpswd(View view) {
		startActivity(new Intent(this, RetrievePasswordActivity.class));
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregistering stops the shared manager from calling back into a destroyed activity.
		manager.unRegisteListener(this);
	}
}
