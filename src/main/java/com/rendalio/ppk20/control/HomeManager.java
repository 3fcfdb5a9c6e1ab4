/*
 * Loads home-screen content from informationService through HttpRequest.reversePost. Four methods
 * call getInformationList and differ only in the type value and paging they send.
 * getConsuiltDetail calls getInformationDetails and is the only one here that sends the user's
 * account and token. Each reply is passed to handleResult with its own type code and model class,
 * so one listener can tell the five results apart. Transport failures go directly to notifyFailed.
 */
package com.rendalio.ppk20.control;

import com.rendalio.ppk20.Model.ConsuiltDetailInfo;
import com.rendalio.ppk20.Model.ListInfo;
import com.rendalio.ppk20.Model.SpeedSildeInfo;
import com.rendalio.ppk20.Model.SquareAllInfo;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.URLConstants;
import com.rendalio.ppk20.Util.HttpRequest;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeManager extends AbstractManager {

	/*
	 * Home主页轮播图接口
	 */
	public static final int HOME_TYPE_SPEED_SILDE = 104;
	/*
	 * Home主页速报列表
	 */
	public static final int HOME_TYPE_SPEED_LIST = 101;
	/*
	 * Home主页广场
	 */
	public static final int HOME_TYPE_SQUARE = 102;
	/*
	 * Home主页广场更多
	 */
	public static final int HOME_TYPE_SQUARE_MORE = 103;

	/*
	 * Home主页资讯详情
	 */
	public static final int HOME_TYPE_CONSUILT_DETAIL = 105;

	/**
	 * 获取轮播图数据
	 */
	public void getSpeedSildeDate() {
		// Sends an empty type and no pageModel, unlike the other list calls.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("serviceName", "informationService");
		map.put("method", "getInformationList");
		map.put("parameters", json);
		HttpRequest.reversePost(map,
				URLConstants.SERVICE_URL,
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						// Uses code 104 even though this constant is declared first, so listeners
						// should match on the constant, not on declaration order.
						handleResult(HOME_TYPE_SPEED_SILDE, jsonData,
								SpeedSildeInfo.class);

					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						notifyFailed(HOME_TYPE_SPEED_SILDE, failData.toString());
					}
				});
	}

	/**
	 * 获取速报列表
	 */
	public void getSpeedDate(int page, int page_size) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			// Fixed type value, with numeric paging sent as strings, for example page 1 and size
			// 10 as "1" and "10".
			json.put("type", "0x000007");
			JSONObject pagemodel = new JSONObject();
			pagemodel.put("curPage", "" + page);
			pagemodel.put("sizeOfPage", "" + page_size);
			json.put("pageModel", pagemodel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("serviceName", "informationService");
		map.put("method", "getInformationList");
		map.put("parameters", json);
		HttpRequest.reversePost(map,
				URLConstants.SERVICE_URL,
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						// Both this call and getSquareMoreDate map onto ListInfo, but they report
						// under different codes (101 and 103).
						handleResult(HOME_TYPE_SPEED_LIST, jsonData,
								ListInfo.class);

					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						notifyFailed(HOME_TYPE_SPEED_LIST, failData.toString());
					}
				});

	}

	/**
	 * 获取广场列表
	 */
	public void getSquareDate() {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			// Fixed type value. The pageModel fields are empty strings instead of numbers, so no
			// page or size is requested.
			json.put("type", "000000");
			JSONObject pagemodel = new JSONObject();
			pagemodel.put("curPage", "");
			pagemodel.put("sizeOfPage", "");
			json.put("pageModel", pagemodel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("serviceName", "informationService");
		map.put("method", "getInformationList");
		map.put("parameters", json);
		HttpRequest.reversePost(map,
				URLConstants.SERVICE_URL,
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						// Mapped onto SquareAllInfo, a different model from the paged list calls.
						handleResult(HOME_TYPE_SQUARE, jsonData,
								SquareAllInfo.class);

					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						notifyFailed(HOME_TYPE_SQUARE, failData.toString());
					}
				});

	}

	/**
	 * 获取广场更多列表
	 */
	public void getSquareMoreDate(int page, int page_size, String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			// The caller's id is sent as the type filter, not as an id field.
			json.put("type", id);
			JSONObject pagemodel = new JSONObject();
			pagemodel.put("curPage", "" + page);
			pagemodel.put("sizeOfPage", "" + page_size);
			json.put("pageModel", pagemodel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("serviceName", "informationService");
		map.put("method", "getInformationList");
		map.put("parameters", json);
		HttpRequest.reversePost(map,
				URLConstants.SERVICE_URL,
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						handleResult(HOME_TYPE_SQUARE_MORE, jsonData,
								ListInfo.class);

					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						notifyFailed(HOME_TYPE_SQUARE_MORE, failData.toString());
					}
				});

	}

	/**
	 * 获取资讯详情
	 */
	public void getConsuiltDetail(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			// Sends the item id together with the user's credentials, or empty strings when no
			// user is logged in.
			json.put("id", id);
			if(MyApplication.userinfo != null){
				json.put("account", MyApplication.userinfo.account);
				json.put("token", MyApplication.userinfo.token);
			}else{
				json.put("account", "");
				json.put("token", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("serviceName", "informationService");
		map.put("method", "getInformationDetails");
		map.put("parameters", json);
		HttpRequest.reversePost(map,
				URLConstants.SERVICE_URL,
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						handleResult(HOME_TYPE_CONSUILT_DETAIL, jsonData,
								ConsuiltDetailInfo.class);

					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						// Transport failure is reported as HOME_TYPE_CONSUILT_DETAIL with
						// failData's string form.
						notifyFailed(HOME_TYPE_CONSUILT_DETAIL,
								failData.toString());
					}
				});

	}
}
