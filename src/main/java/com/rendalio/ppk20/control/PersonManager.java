/*
 * Sends the app's account requests to the server: login, verification codes, registration,
 * password reset, third-party sign-in, reading and editing the profile, binding a phone, uploading
 * an avatar and feedback. Each JSON request puts its fields in a JSONObject under "parameters",
 * next to a serviceName and a method. It posts that map through HttpRequest.reversePost to
 * URLConstants.SERVICE_URL. A reply goes to handleResult and a failure text goes to notifyFailed,
 * each tagged with one of the PERSON_TYPE codes. getUserInfo, uploadHead, changenickname and
 * bindmoblie read the logged-in user from the shared MyApplication.userinfo without a null check,
 * so it should be set before they are called.
 */
package com.rendalio.ppk20.control;

import android.util.Log;

import com.rendalio.ppk20.Model.StringRespone;
import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.URLConstants;
import com.rendalio.ppk20.Util.HttpRequest;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonManager extends AbstractManager {
    /**
     * These type codes are passed to handleResult and notifyFailed, so a listener can tell which
     * request a callback answers; each method uses its own code.
     */
    public static final int PERSON_TYPE_LOGIN = 201;//登录
    public static final int PERSON_TYPE_SENDVERIFY = 202;//发送验证
    public static final int PERSON_TYPE_REGISTER = 203;//注册
    public static final int PERSON_TYPE_RESETPWD = 204;//重置密码
    public static final int PERSON_TYPE_THIRD_PARTY_LOGIN = 205;//第三方登录
    public static final int PERSON_TYPE_GET_USERINFO = 206;//获得用户信息
    public static final int PERSON_TYPE_CHANGE_HEAD = 207;//修改头像
    public static final int PERSON_TYPE_CHANGE_NICKNAME = 208;//修改用户昵称
    public static final int PERSON_TYPE_BIND_MOBILE = 209;//绑定手机
    public static final int PERSON_TYPE_FEEDBACK = 210;//提交反馈


    //登录
    public void login(String username,String encodepwd) {
        // With no network the method returns here, and neither handleResult nor notifyFailed is
        // called for this login. Only login and uploadHead make this check; the other requests go
        // straight to HttpRequest.
        if (!checkNetwork()) {
            return;
        }
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        // For a String value, JSONObject.put throws only on a null key, so the catch is not
        // expected to run. A null value removes the key instead, so a null username simply leaves
        // "account" out of the request.
        try {
            json.put("account",username);
            json.put("password",encodepwd);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","login");
        paramsMap.put("parameters",json);
        // On success the reply goes to handleResult with UserInfoRespone as the response class. On
        // failure the FailData text goes to notifyFailed.
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_LOGIN,jsonData,UserInfoRespone.class);

            }
            @Override
            public void onRequestFail(FailData failData) {
                // The base handler's onRequestFail runs first. sendverify, register and
                // resetPassword leave this call out and go straight to notifyFailed.
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_LOGIN, failData.toString() );
            }
        });
    }

    //发送验证码
    public void sendverify(String phone,int type) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("mobile",phone);
            // The numeric type is sent as a string, so a type of 1 goes out as "1".
            json.put("type",""+type);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","sendVaildCode");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // null is passed where no response class is given; register, resetPassword,
                // changenickname, bindmoblie and feedback do the same.
                handleResult(PERSON_TYPE_SENDVERIFY,jsonData,null);

            }
            @Override
            public void onRequestFail(FailData failData) {
                notifyFailed(PERSON_TYPE_SENDVERIFY, failData.toString() );
            }
        });
    }

    //注册
    public void register(String phone,String password,String code) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("mobile",phone);
            json.put("password",password);
            // The key vaildCode is sent exactly as written here and in resetPassword and
            // bindmoblie; respelling it changes the field the server receives.
            json.put("vaildCode",code);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","register");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_REGISTER,jsonData,null);

            }
            @Override
            public void onRequestFail(FailData failData) {
                notifyFailed(PERSON_TYPE_REGISTER, failData.toString() );
            }
        });
    }


    /**
     * Unlike register, the phone goes under "account" and the new password goes under "newPwd".
     */
    public void resetPassword(String phone,String password,String code) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("account",phone);
            json.put("newPwd",password);
            json.put("vaildCode",code);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","resetPwd");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_RESETPWD,jsonData,null);

            }
            @Override
            public void onRequestFail(FailData failData) {
                notifyFailed(PERSON_TYPE_RESETPWD, failData.toString() );
            }
        });
    }

    public void third_party_login(String openid,String imgurl,String nickname,String type) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // The account name is the openid with a fixed suffix appended, so the same openid
            // always gives the same account.
            String account = openid+"@vendor.example";
            json.put("account",account);
            json.put("password","<THIRD_PARTY_PASSWORD>");
            json.put("logo",imgurl);
            json.put("userName",nickname);
            json.put("type",type);
        }catch (Exception e){
            e.printStackTrace();
        }

        paramsMap.put("serviceName","userService");
        paramsMap.put("method","thirdPartyRegister");
        paramsMap.put("parameters",json);
        Log.i("DebugTag","thirdPartyRegister request sent");

        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Passes UserInfoRespone, the same response class that login uses.
                handleResult(PERSON_TYPE_THIRD_PARTY_LOGIN,jsonData,UserInfoRespone.class);
                Log.i("DebugTag","thirdPartyRegister response received");

            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_THIRD_PARTY_LOGIN, failData.toString() );
            }
        });
    }

    public void getUserInfo() {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // If userinfo is null, the NullPointerException is caught below and the request still
            // goes out with an empty parameters object. changenickname and bindmoblie behave the
            // same way.
            json.put("account",MyApplication.userinfo.account);
            json.put("token",MyApplication.userinfo.token);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","getUserInfo");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_GET_USERINFO,jsonData,UserInfoRespone.class);

            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_GET_USERINFO, failData.toString() );
            }
        });
    }

    public void uploadHead(File file ,String fileName) {
        if (!checkNetwork()) {
            return;
        }
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        // This read happens outside any try, so a null userinfo throws NullPointerException to the
        // caller.
        paramsMap.put("userid",MyApplication.userinfo.id);
        paramsMap.put("type","head");
        paramsMap.put("fileName",fileName);
        // These fields are sent as a flat map, with no serviceName or parameters wrapper, to
        // URLConstants.UPLOAD__URL. The file goes under the name "file".
        HttpRequest.uploadFile(paramsMap, URLConstants.UPLOAD__URL,file,"file", new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // The reply is handled with StringRespone, the only use of that class here.
                handleResult(PERSON_TYPE_CHANGE_HEAD,jsonData,StringRespone.class);

            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_CHANGE_HEAD, failData.toString() );
            }
        });
    }

    public void changenickname(String nickname) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("account",MyApplication.userinfo.account);
            json.put("token",MyApplication.userinfo.token);
            json.put("userName",nickname);
            // The stored logo is sent unchanged next to the new userName.
            json.put("logo",MyApplication.userinfo.logo);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","updateUserInfo");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_CHANGE_NICKNAME,jsonData,null);

            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_CHANGE_NICKNAME, failData.toString() );
            }
        });
    }

    public void bindmoblie(String phone,String code) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("account",MyApplication.userinfo.account);
            // The key is spelled moblie, not mobile as in register, and the user's id goes under
            // userID.
            json.put("moblie",phone);
            json.put("userID",MyApplication.userinfo.id);
            json.put("vaildCode",code);
            json.put("token",MyApplication.userinfo.token);
        }catch (Exception e){
            e.printStackTrace();
        }
        paramsMap.put("serviceName","userService");
        paramsMap.put("method","bingingMobile");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_BIND_MOBILE,jsonData,null);

            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_BIND_MOBILE, failData.toString() );
            }
        });
    }

    public void feedback(String comment) {
        Map<String,Object> paramsMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // This is the only method here that checks userinfo for null. Without a logged-in
            // user, the feedback is still sent with an empty userId.
            if(MyApplication.userinfo!=null) {
                json.put("userId", MyApplication.userinfo.id);
            }else {
                json.put("userId", "");
            }
            json.put("content",comment);
            json.put("origin","android");
        }catch (Exception e){
            e.printStackTrace();
        }
        // This request goes to feedbackService rather than userService.
        paramsMap.put("serviceName","feedbackService");
        paramsMap.put("method","saveFeedback");
        paramsMap.put("parameters",json);
        HttpRequest.reversePost(paramsMap, URLConstants.SERVICE_URL, new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData jsonData) {
                handleResult(PERSON_TYPE_FEEDBACK,jsonData,null);

            }
            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(PERSON_TYPE_FEEDBACK, failData.toString() );
            }
        });
    }

}
