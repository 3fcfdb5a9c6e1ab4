package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.rendalio.ppk20.activity.LoginActivity;
import com.rendalio.ppk20.activity.PersonActivity;
import com.rendalio.ppk20.activity.RegisterActivity;
import com.rendalio.ppk20.activity.RetrievePasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /** The login screen as the personal centre opens it for a logged-out user. */
    private static LoginActivity openLogin() throws Exception {
        PersonActivity person = launch(PersonActivity.class);
        // The click goes to the name's parent row; performClick is true only when a listener ran,
        // so the assert fails if that row stops being clickable.
        assertTrue(((android.view.View) person.findViewById(R.id.tv_person_name).getParent()).performClick());
        // The cast fails the test if the personal centre opened anything other than the login
        // screen.
        return (LoginActivity) follow(person);
    }

    /**
     * Polls until the latest toast equals the text, so a toast that matched earlier and is still
     * the latest satisfies it at once.
     */
    private static void waitToast(final String text) {
        waitFor("the toast " + text, new MainLooper.Condition() {
            @Override
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Null when no error is set on the field.
     */
    private static String errorOf(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Sends the lowercase MD5 hex of the password, the same form newUser registers with.
     */
    private static JSONObject login(String mobile, String password) throws Exception {
        return call("userService", "login", new JSONObject().put("account", mobile).put("password", md5(password)));
    }

    @Test
    public void loginSendsTheMd5SavesTheUserWithTheServersTokenAndCloses() throws Exception {
        String mobile = newUser();
        LoginActivity login = openLogin();
        setText(login, R.id.et_username, mobile);
        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        waitFinished(login);

        assertEquals(mobile, MyApplication.userinfo.account);
        JSONObject me = call("userService", "getUserInfo", new JSONObject()
                .put("account", MyApplication.userinfo.account).put("token", MyApplication.userinfo.token));
        assertEquals(me.toString(), "ok", me.getString("code"));
        assertEquals(MyApplication.userinfo.id, me.getJSONObject("result").getString("id"));
        // Drops the in-memory user so the next assertion can only pass if getUserInfo rebuilds it
        // from what login saved.
        MyApplication.userinfo = null;
        MyApplication.getUserInfo(RuntimeEnvironment.getApplication());
        assertEquals(mobile, MyApplication.userinfo.mobile);
    }

    @Test
    public void emptyFieldsAreRefusedAWrongPasswordShowsTheServersReasonAndNoNetworkStopsIt() throws Exception {
        String mobile = newUser();
        LoginActivity login = openLogin();
        // Baseline count: the two empty-field clicks below must not raise it.
        int calls = serverCalls("userService.login ->");
        click(login, R.id.bt_login);
        assertEquals(login.getString(R.string.account_null), ShadowToast.getTextOfLatestToast());
        setText(login, R.id.et_username, mobile);
        click(login, R.id.bt_login);
        assertEquals(login.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
        // Gives a request that was wrongly posted time to reach the server before the counts are
        // compared.
        MainLooper.run(500);
        assertEquals(calls, serverCalls("userService.login ->"));

        // A wrong password does reach the server: its reason is shown as a toast, the screen stays
        // open and no user is saved.
        setText(login, R.id.et_password, PASSWORD + "x");
        click(login, R.id.bt_login);
        waitToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(MyApplication.userinfo);

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline, so both the password login and the QQ
        // button must stop at the no_network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        assertEquals(login.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        click(login, R.id.qq_login_ll);
        assertEquals(login.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        MainLooper.run(500);
        // Exactly one more login request: the wrong-password attempt; the offline clicks added
        // none.
        assertEquals(calls + 1, serverCalls("userService.login ->"));
    }

    @Test
    public void qqAndWeChatSignInLogTheirUserIn() throws Exception {
        LoginActivity login = openLogin();
        int[] buttons = {R.id.qq_login_ll, R.id.weixin_login_ll};
        // signin.openid is unset here, so sign-in yields no identity and each button must end in
        // cancel_auth with its dialog dismissed.
        for (int button : buttons) { // no identity: cancelled, and the screen stays usable
            click(login, button);
            assertEquals(login.getString(R.string.cancel_auth), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        MainLooper.run(300);
        assertFalse(login.isFinishing());

        String[] platforms = {"qq", "wx"};
        for (String platform : platforms) {
            String openid = platform + System.nanoTime();
            System.setProperty("signin.openid", openid);
            System.setProperty("signin.nickname", "Nick " + platform);
            // Logging out again makes openLogin reach the login screen for the second platform
            // too.
            MyApplication.clearUserInfo(RuntimeEnvironment.getApplication());
            login = openLogin();
            click(login, platform.equals("qq") ? R.id.qq_login_ll : R.id.weixin_login_ll);
            waitFinished(login);
            assertEquals("Nick " + platform, MyApplication.userinfo.userName);
            JSONObject me = call("userService", "getUserInfo", new JSONObject()
                    .put("account", MyApplication.userinfo.account).put("token", MyApplication.userinfo.token));
            assertEquals(me.toString(), openid + "@vendor.example", me.getJSONObject("result").getString("account"));
        }
    }

    @Test
    public void aQqOrWeChatLoginTheServerRefusesShowsWhyAndStopsWaiting() throws Exception {
        // Registering the openid first with another password makes the app's sign-in for that
        // openid fail on the server's password check.
        String openid = "taken" + System.nanoTime(); // the account is there with another password
        call("userService", "thirdPartyRegister", new JSONObject()
                .put("account", openid + "@vendor.example").put("password", "other"));
        System.setProperty("signin.openid", openid);
        LoginActivity login = openLogin();
        int[] buttons = {R.id.qq_login_ll, R.id.weixin_login_ll};
        for (int button : buttons) {
            // Cleared so the previous button's toast cannot satisfy this button's wait.
            ShadowToast.reset();
            click(login, button);
            waitToast("密码错误");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void registerWithTheSmsCodeMakesAnAccountThatLogsIn() throws Exception {
        String mobile = newMobile();
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        RegisterActivity register = (RegisterActivity) follow(login);
        setText(register, R.id.et_phone, mobile);
        click(register, R.id.send_verify_tv);
        waitToast(register.getString(R.string.send_code_success));
        setText(register, R.id.et_vetify, smsCode(mobile));
        setText(register, R.id.et_password, PASSWORD);
        click(register, R.id.register_btn);
        waitFinished(register);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        // Proves the account exists by logging in to the server directly with the same password.
        assertEquals("ok", login(mobile, PASSWORD).getString("code"));
    }

    @Test
    public void registerRefusesAShortPasswordAndAWrongCode() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.register_btn);
        // The empty phone is refused in the form: the error sits on the phone field.
        assertEquals(register.getString(R.string.no_empty_phone), errorOf(register, R.id.et_phone));
        setText(register, R.id.et_phone, mobile);
        click(register, R.id.send_verify_tv);
        waitToast(register.getString(R.string.send_code_success));
        String code = smsCode(mobile);
        // Any six-digit code other than the real one: "000001" when the real code is "000000",
        // otherwise "000000".
        setText(register, R.id.et_vetify, code.equals("000000") ? "000001" : "000000");
        // Five characters are refused locally with an error on the password field, and the count
        // of register requests must stay the same.
        setText(register, R.id.et_password, "12345");
        int calls = serverCalls("userService.register ->");
        click(register, R.id.register_btn);
        assertEquals(register.getString(R.string.no_low_pass), errorOf(register, R.id.et_password));
        MainLooper.run(500);
        assertEquals(calls, serverCalls("userService.register ->"));

        setText(register, R.id.et_password, PASSWORD);
        // Unticks the consent box; without it registration stops at the please_agree toast, still
        // with no request.
        register.findViewById(R.id.is_agree_ck).performClick(); // consent taken back
        click(register, R.id.register_btn);
        assertEquals(register.getString(R.string.please_agree), ShadowToast.getTextOfLatestToast());
        MainLooper.run(500);
        assertEquals(calls, serverCalls("userService.register ->"));
        // Ticked again, so this request reaches the server, which rejects the wrong code and
        // creates no account.
        register.findViewById(R.id.is_agree_ck).performClick();
        click(register, R.id.register_btn);
        waitToast("验证码错误");
        assertFalse(register.isFinishing());
        assertEquals("用户不存在", login(mobile, PASSWORD).getString("msg"));
    }

    @Test
    public void retrievePasswordSetsTheNewOneAndOnlyItLogsIn() throws Exception {
        // final because the anonymous condition below reads it.
        final String mobile = newUser();
        LoginActivity login = openLogin();
        click(login, R.id.tv_findbackpswd);
        RetrievePasswordActivity retrieve = (RetrievePasswordActivity) follow(login);
        setText(retrieve, R.id.et_phone, mobile);
        // newUser already sent this mobile one SMS; waiting for the count to rise makes smsCode,
        // which takes the last match, return the new code.
        final int sms = serverCalls("SMS to " + mobile + ":");
        click(retrieve, R.id.send_verify_tv);
        waitFor("the SMS", new MainLooper.Condition() {
            @Override
            public boolean met() {
                try {
                    return serverCalls("SMS to " + mobile + ":") > sms;
                } catch (Exception e) {
                    // met cannot throw checked exceptions, so a log read failure becomes a test
                    // failure.
                    throw new AssertionError(e);
                }
            }
        });
        setText(retrieve, R.id.et_vetify, smsCode(mobile));
        setText(retrieve, R.id.et_password, "newpass1");
        click(retrieve, R.id.bt_reterieve);
        waitFinished(retrieve);
        // Only the new password logs in; the old one is refused by the server.
        assertEquals("ok", login(mobile, "newpass1").getString("code"));
        assertEquals("密码错误", login(mobile, PASSWORD).getString("msg"));
    }
}
