/*
 * Sends three collectService calls to URLConstants.SERVICE_URL through HttpRequest.reversePost:
 * list, save and delete. Each call builds a map of serviceName, method and a parameters JSON
 * object that carries the user's account and token. Server replies go through the inherited
 * handleResult, tagged with one of the type codes below. Transport failures skip it and go
 * straight to notifyFailed. Results reach callers only through listener callbacks, so a listener
 * registered after a callback has run misses that outcome.
 */
package com.rendalio.ppk20.control;

import com.rendalio.ppk20.Model.CollectListRespone;
import com.rendalio.ppk20.Model.StringRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.URLConstants;
import com.rendalio.ppk20.Util.HttpRequest;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollectManager extends AbstractManager {

    /**
     * Type codes that tell a listener which of this manager's calls produced a callback.
     */
    public static final int COLLECT_TYPE_LIST = 401;
    public static final int COLLECT_TYPE_ADD = 402;
    public static final int COLLECT_TYPE_CANCEL = 403;

    /**
     * Paging values are sent as strings. For example, page 2 with page_size 20 sends curPage "2"
     * and sizeOfPage "20".
     */
    public void getCollectList(int page, int page_size) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // With no logged-in user, empty account and token strings are still sent, so the
            // request goes out and the server decides the outcome.
            if (MyApplication.userinfo != null) {
                json.put("account", MyApplication.userinfo.account);
                json.put("token", MyApplication.userinfo.token);
            } else {
                json.put("account", "");
                json.put("token", "");
            }
            JSONObject pagemodel = new JSONObject();
            pagemodel.put("curPage", "" + page);
            pagemodel.put("sizeOfPage", "" + page_size);
            json.put("pageModel", pagemodel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("serviceName", "collectService");
        map.put("method", "getCollectList");
        map.put("parameters", json);
        HttpRequest.reversePost(map, URLConstants.SERVICE_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {

                // On success, listeners get a CollectListRespone built from the whole response.
                handleResult(COLLECT_TYPE_LIST, jsonData, CollectListRespone.class);

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                // Transport failures skip handleResult, so the reason is failData's string form,
                // not a server msg.
                notifyFailed(COLLECT_TYPE_LIST, failData.toString());
            }
        });
    }

    /**
     * The id is sent as informationId, and a successful reply is mapped onto StringRespone.
     */
    public void addcollect(String id) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("serviceName", "collectService");
        map.put("method", "saveCollect");
        map.put("parameters", json);
        HttpRequest.reversePost(map, URLConstants.SERVICE_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {

                handleResult(COLLECT_TYPE_ADD, jsonData, StringRespone.class);

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(COLLECT_TYPE_ADD, failData.toString());
            }
        });
    }

    /**
     * Takes the collect record's id, sent as id, not the informationId used by addcollect.
     */
    public void cancelcollect(String collect_id) {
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
            json.put("id", collect_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("serviceName", "collectService");
        map.put("method", "deleteCollectById");
        map.put("parameters", json);
        HttpRequest.reversePost(map, URLConstants.SERVICE_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {

                // No model class is given, so on success listeners receive the raw JsonData.
                handleResult(COLLECT_TYPE_CANCEL, jsonData, null);

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                notifyFailed(COLLECT_TYPE_CANCEL, failData.toString());
            }
        });
    }
}
