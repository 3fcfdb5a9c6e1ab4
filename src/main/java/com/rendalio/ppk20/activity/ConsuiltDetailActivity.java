/*
 * Shows one article by id: its title, source, time and HTML body in a WebView, its comments as
 * CommentLayout rows, and controls to collect, share and comment. The screen listens to three
 * shared managers: HomeManager supplies the detail, CollectManager adds or cancels the collect,
 * and MessageManager posts comments; onSuccessUpdate dispatches each result by type. collect_id
 * records whether the article is collected and decides whether collect adds or cancels. re_id and
 * re_name mark a reply target, set by re_comment and cleared by addcomment. A successful comment
 * is appended to the local list and the rows are rebuilt without fetching again.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.ConsuiltDetailInfo;
import com.rendalio.ppk20.Model.StringRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.UmengShareUtil;
import com.rendalio.ppk20.View.CommentLayout;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.CollectManager;
import com.rendalio.ppk20.control.HomeManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.MessageManager;

import java.util.List;

/**
 * 资讯详细内容界面
 *
 */
public class ConsuiltDetailActivity extends BaseFragmentActivity implements
        AbstractManager.OnDataListener, CommentLayout.ReListener {

    private WebView wv_consuilt;
    private HomeManager homemanager;
    /**
     * consuil_id comes from the id extra and is required; collect_id is non-empty while the
     * article counts as collected.
     */
    private String consuil_id,collect_id;
    private TextView tv_consuit_title, tv_consuit_origin, tv_consuit_time;
    /**
     * Null until the detail arrives, so the share buttons do nothing before then.
     */
    private ConsuiltDetailInfo.ConsuiltAlldata info;
    /**
     * The same list object as info.commentlist, so local additions go straight into it; it stays
     * null until the detail arrives.
     */
    private List<ConsuiltDetailInfo.Comment> commentlist;
    private LinearLayout layout_comment, layout_add_comment;
    private EditText et_add_comment;
    private MessageManager messagemanager;
    /**
     * The reply target, null for a top-level comment; re_id is sent with MessageManager.comment,
     * and both values fill the locally built row.
     */
    private String re_id, re_name;
    private InputMethodManager imm;
    private CollectManager collectmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consuilt_detail);
        homemanager = (HomeManager) ManagerFactory.getInstance().getManager(
                ManagerFactory.TYPE.TYPE_HOME);
        collectmanager = (CollectManager) ManagerFactory.getInstance()
                .getManager(ManagerFactory.TYPE.TYPE_COLLECT);
        messagemanager = (MessageManager) ManagerFactory.getInstance()
                .getManager(ManagerFactory.TYPE.TYPE_MESSAGE);
        // Registration happens before the id check; when finish() runs from onCreate, onDestroy
        // still removes all three listeners.
        homemanager.registeListener(this);
        collectmanager.registeListener(this);
        messagemanager.registeListener(this);
        consuil_id = getIntent().getStringExtra("id");
        // A null or empty id closes the screen before any view lookup or request is made.
        if (consuil_id == null || consuil_id.equals("")) {
            finish();
            return;
        }
        initView();

        // initView has already run, because update writes the detail into the views found there.
        homemanager.getConsuiltDetail(consuil_id);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        UmengShareUtil.initConfig(this);
    }

    private void initView() {
        wv_consuilt = (WebView) findViewById(R.id.wv_consuilt);
        tv_consuit_title = (TextView) findViewById(R.id.tv_consuit_title);
        tv_consuit_origin = (TextView) findViewById(R.id.tv_consuit_origin);
        tv_consuit_time = (TextView) findViewById(R.id.tv_consuit_time);
        layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
        layout_add_comment = (LinearLayout) findViewById(R.id.layout_add_comment);
        et_add_comment = (EditText) findViewById(R.id.et_add_comment);

        // JavaScript and DOM storage are enabled for the article HTML.
        wv_consuilt.getSettings().setJavaScriptEnabled(true);
        wv_consuilt.setScrollbarFadingEnabled(true);
        wv_consuilt.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes, which is 8 MiB.
        wv_consuilt.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        String appCachePath = "/data/data/" + getPackageName() + "/cache";
        wv_consuilt.getSettings().setAppCachePath(appCachePath);
        wv_consuilt.getSettings().setGeolocationEnabled(true);
        wv_consuilt.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击链接时使用当前WebView打开
                view.loadUrl(url);
                // Returning true tells the WebView that this client already handled the
                // navigation.
                return true;
            }
        });

    }

    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // Cleared for every result type, before the dispatch.
        showProgressBar(false);
        // The detail delivers the article. An added collect selects the collect icon and keeps the
        // returned id for a later cancel; a cancel clears it. A comment is appended locally.
        if (type == HomeManager.HOME_TYPE_CONSUILT_DETAIL) {
            if (obj != null && obj instanceof ConsuiltDetailInfo) {
                update(obj);
            }
        } else if (type == CollectManager.COLLECT_TYPE_ADD) {
            if (obj != null && obj instanceof StringRespone) {
                // An answer that does not map onto StringRespone goes to onFailed, so the id
                // is here.
                collect_id=((StringRespone) obj).result;
            }
            findViewById(R.id.view_collect).setBackgroundResource(
                    R.mipmap.collection_sel);
        } else if (type == CollectManager.COLLECT_TYPE_CANCEL) {
            // Clearing the id makes the next collect tap add the article again.
            collect_id=null;
            findViewById(R.id.view_collect).setBackgroundResource(
                    R.mipmap.collection_nor);
        } else if (type == MessageManager.MESSAGE_TYPE_COMMENT) {// 评论成功
            // Closes the input row and hides the keyboard using the WebView's window token.
            layout_add_comment.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(wv_consuilt.getWindowToken(), 0);
            ConsuiltDetailInfo.Comment item = new ConsuiltDetailInfo.Comment();
            // For a top-level comment, the current user fills the initiator fields. For a reply,
            // the current user fills the respondent fields, and re_id and re_name fill the
            // initiator fields.
            if (re_id == null) {
                item.initiatorName = MyApplication.userinfo.userName;
                item.initiator = MyApplication.userinfo.id;
                item.initiatorLogo = MyApplication.userinfo.logo;
            } else {
                item.respondentName = MyApplication.userinfo.userName;
                item.respondent = MyApplication.userinfo.id;
                item.respondentLogo = MyApplication.userinfo.logo;

                item.initiatorName = re_name;
                item.initiator = re_id;
            }
            // The text is read from the field at callback time, and the field is not cleared here.
            item.content = et_add_comment.getText().toString();
            // The row shows the fixed "moment" string in place of a timestamp.
            item.time = getString(R.string.moment);
            // commentlist is null until the detail has loaded, so this append depends on update
            // having run.
            commentlist.add(item);
            refushComment();
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        showProgressBar(false);
    }

    @Override
    public int getSelectTag() {
        return 0;
    }

    private void update(Object obj) {
        info = ((ConsuiltDetailInfo) obj).result;
        tv_consuit_title.setText(info.tilte);
        tv_consuit_origin.setText((info.origin));
        tv_consuit_time.setText(info.time);
        // Wraps the article body in inline styles for a dark background. It is loaded as HTML with
        // its encoding, not as a data: URL, where the first '#' would end the page.
        String content = "<body style=background:#444;color:#FFF;padding:10px;margin:0;>"
                + info.content + "</body>";
        wv_consuilt.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        // The collectId from the server sets the initial icon; a null or empty value shows the
        // unselected icon.
        collect_id=info.collectId;
        if (collect_id != null && !collect_id.equals("")) {
            findViewById(R.id.view_collect).setBackgroundResource(
                    R.mipmap.collection_sel);
        } else {
            findViewById(R.id.view_collect).setBackgroundResource(
                    R.mipmap.collection_nor);
        }

        commentlist = info.commentlist;
        refushComment();
    }

    private void refushComment() {
        // Rebuilds every row from scratch, so it serves both the first load and a local append;
        // each row gets this activity as its ReListener, so taps reach re_comment.
        layout_comment.removeAllViews();
        for (int x = 0; x < commentlist.size(); x++) {
            layout_comment.addView(new CommentLayout(this, commentlist.get(x),
                    this));
        }
    }

    public void share(View view) {
        // Ignored until the detail has loaded.
        if (info != null)
            UmengShareUtil.showSharePop(this, info.tilte,
                    getString(R.string.app_name), info.url, info.thumbImg);
    }

    // 收藏
    public void collect(View view) {
        // Without a logged-in user, the tap opens the login screen and nothing is sent.
        if (MyApplication.userinfo == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // The icon changes only when the add or cancel result arrives in onSuccessUpdate.
            if (collect_id != null && !collect_id.equals("")) {//取消收藏
                collectmanager.cancelcollect(collect_id);
            } else {//添加收藏
                collectmanager.addcollect(consuil_id);
            }
        }
    }

    public void dismisscomment(View view) {
        layout_add_comment.setVisibility(View.GONE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A first Back press while the comment input is showing only hides the input and the keyboard,
     * and returns true so the activity stays open. Repeated Back events and all other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
            if (layout_add_comment.isShown()) {
                layout_add_comment.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(layout_add_comment.getWindowToken(), 0);
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The first argument selects the share target inside UmengShareUtil and is passed unchanged;
     * like share, this does nothing before the detail loads.
     */
    public void share_weixin(View view) {
        if (info != null)
            UmengShareUtil.openShareBoard("3", info.tilte,
                    this, getString(R.string.app_name), "", info.thumbImg);
    }

    public void share_cricle(View view) {
        if (info != null)
            UmengShareUtil.openShareBoard("2", info.tilte,
                    this, getString(R.string.app_name), "", info.thumbImg);
    }

    // 提交评论
    public void send_comment(View view) {
        // Without a logged-in user, the login screen opens; an empty text shows a toast and sends
        // nothing.
        if (MyApplication.userinfo == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            String comment = et_add_comment.getText().toString();
            if (comment.equals("")) {
                Toast.makeText(this, getString(R.string.conment_is_null),
                        Toast.LENGTH_SHORT).show();
            } else {
                // re_id is null for a top-level comment; the row is added locally only when the
                // success result arrives.
                messagemanager.comment(consuil_id, re_id, comment);
            }
        }
    }

    /**
     * Picks whom to answer: the respondent if the tapped comment has one, otherwise its initiator.
     * When that person is the current user, the method returns without opening the input. For
     * example, in a comment where B answered A, B becomes the target, and if B is the current user
     * nothing opens.
     */
    @Override
    public void re_comment(ConsuiltDetailInfo.Comment info) {
        if (MyApplication.userinfo != null) {
            if (info.respondent != null && !info.respondent.equals("")) {
                if (!info.respondent.equals(MyApplication.userinfo.id)) {
                    re_id = info.respondent;
                    re_name = info.respondentName;
                    if (info.respondentName != null && !info.respondentName.equals("")) {
                        et_add_comment.setHint(getString(R.string.re2)
                                + info.respondentName + ":");
                    } else {
                        // Without a name, the hint falls back to the generic reply text.
                        et_add_comment.setHint(getString(R.string.re1));
                    }
                } else {
                    return;
                }
            } else {
                if (!info.initiator.equals(MyApplication.userinfo.id)) {
                    re_id = info.initiator;
                    re_name = info.initiatorName;
                    if (info.initiatorName != null && !info.initiatorName.equals("")) {
                        et_add_comment.setHint(getString(R.string.re2)
                                + info.initiatorName + ":");
                    } else {
                        et_add_comment.setHint(getString(R.string.re1));
                    }
                } else {
                    return;
                }
            }
            layout_add_comment.setVisibility(View.VISIBLE);
            et_add_comment.requestFocus();
            imm.showSoftInput(et_add_comment, InputMethodManager.SHOW_FORCED);
        } else {
            Toast.makeText(this, getString(R.string.please_login),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 添加评论
    public void addcomment(View view) {
        if (MyApplication.userinfo == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Clearing the reply target makes the next send a top-level comment, even after an
            // earlier re_comment.
            re_id = null;
            re_name = null;
            et_add_comment.setHint("");
            layout_add_comment.setVisibility(View.VISIBLE);
            et_add_comment.requestFocus();
            imm.showSoftInput(et_add_comment, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three registrations made in onCreate.
        collectmanager.unRegisteListener(this);
        messagemanager.unRegisteListener(this);
        homemanager.unRegisteListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause and resume to the WebView, so its page pauses and resumes together with
        // the screen.
        wv_consuilt.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        wv_consuilt.onResume();
    }
}
