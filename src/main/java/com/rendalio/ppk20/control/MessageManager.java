/*
 * Sends three commentService calls to URLConstants.SERVICE_URL: unread comment list, save comment
 * and update comment. Each builds a parameters object with the user's account and token, or empty
 * strings when no user is logged in, and sends it through HttpRequest.reversePost. Replies go
 * through the inherited handleResult under one of the type codes below. Transport failures go to
 * notifyFailed with failData's string form. Listeners registered on this manager receive all three
 * outcomes and tell them apart by type.
 */
package com.rendalio.ppk20.control;

import com.rendalio.ppk20.Model.CollectListRespone;
import com.rendalio.ppk20.Model.MessageListRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.URLConstants;
import com.rendalio.ppk20.Util.HttpRequest;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageManager extends AbstractManager {

    /**
     * Type codes 301–303 identify which comment call a listener callback belongs to.
     */
    public static final int MESSAGE_TYPE_LIST = 301;
    public static final int MESSAGE_TYPE_COMMENT = 302;
    public static final int MESSAGE_TYPE_STAUE = 303;

    public void getMessageList(int page, int page_size) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            if (MyApplication.userinfo != null) {
                json.put("account", MyApplication.userinfo.account);
                json.put("token", MyApplication.userinfo.token);
            } else {
                json.put("account", "");
                json.put("token", "");
            }
            JSONObject pagemodel = new JSONObject();
            // Paging values are sent as strings. For example, page 3 with page_size 15 sends "3"
            // and "15".
            pagemodel.put("curPage", "" + page);
            pagemodel.put("sizeOfPage", "" + page_size);
            json.put("pageModel", pagemodel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("serviceName", "commentService");
        // A successful reply is mapped onto MessageListRespone before listeners receive it.
        map.put("method", "getCommentForUnread");
        map.put("parameters", json);
        HttpRequest.reversePost(map, URLConstants.SERVICE_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {

                handleResult(MESSAGE_TYPE_LIST, jsonData, MessageListRespone.class);

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(MESSAGE_TYPE_LIST, failData.toString());
            }
        });
    }

    /**
     * The id is sent as informationId and text as content. re_id decides how initiator and
     * respondent are filled.
     */
    public void comment(String id, String re_id, String text) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            if (MyApplication.userinfo != null) {
                json.put("account", MyApplication.userinfo.account);
                json.put("token", MyApplication.userinfo.token);
            } else {
                json.put("account", "");
                json.put("token", "");
            }
            json.put("informationId", id);
            json.put("content", text);
            // When re_id is null, initiator is the current user's id and respondent is empty.
            // Given re_id "r1", initiator becomes "r1" and respondent becomes the current user's
            // id.
            if (re_id == null) {
                // With no logged-in user, the user's id is replaced by an empty string.
                json.put("initiator", MyApplication.userinfo != null ? MyApplication.userinfo.id : "");
                json.put("respondent", "");
            } else {
                json.put("initiator", re_id);
                json.put("respondent", MyApplication.userinfo != null ? MyApplication.userinfo.id : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("serviceName", "commentService");
        map.put("method", "saveComment");
        map.put("parameters", json);
        HttpRequest.reversePost(map, URLConstants.SERVICE_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {

                // A successful reply is mapped onto CollectListRespone and reported as
                // MESSAGE_TYPE_COMMENT.
                handleResult(MESSAGE_TYPE_COMMENT, jsonData, CollectListRespone.class);

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(MESSAGE_TYPE_COMMENT, failData.toString());
            }
        });
    }

    /**
     * id and state are sent unchanged as strings. No check is made here on what state may contain.
     */
    public void changestaue(String id, String state) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            if (MyApplication.userinfo != null) {
                json.put("account", MyApplication.userinfo.account);
                json.put("token", MyApplication.userinfo.token);
            } else {
                json.put("account", "");
                json.put("token", "");
            }
            json.put("id", id);
            json.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("serviceName", "commentService");
        map.put("method", "updateComment");
        map.put("parameters", json);
        HttpRequest.reversePost(map, URLConstants.SERVICE_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {

                // No model class is given, so on success listeners receive the raw JsonData.
                handleResult(MESSAGE_TYPE_STAUE, jsonData, null);

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                // Transport failure is reported as MESSAGE_TYPE_STAUE, skipping handleResult.
                notifyFailed(MESSAGE_TYPE_STAUE, failData.toString());
            }
        });
    }
}
