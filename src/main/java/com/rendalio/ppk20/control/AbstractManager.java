/*
 * Base class for managers that send service requests and pass each outcome to registered
 * OnDataListener objects. Subclasses call handleResult from their request callbacks. It checks the
 * response's code field, optionally maps the response onto a model class, and calls
 * notifyDataChanged or notifyFailed, each of which loops over the listener list. Listeners are
 * added and removed through registeListener and unRegisteListener, and release empties the list.
 * The static helpers reach the UI by casting MyApplication's current activity to
 * BaseFragmentActivity.
 */
package com.rendalio.ppk20.control;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.NetworkUtils;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.List;

public class AbstractManager {

    /**
     * Type code that checkNetwork sends with its failure. Its value of -1 sits apart from the
     * positive codes the subclasses use (101–105, 301–303, 401–403), so listeners can tell it from
     * any request outcome.
     */
    public static final int NO_NETWORK = -1;

    /**
     * Listeners that receive every notification from this manager. The notify methods lock on this
     * list while looping over it, and registeListener keeps out nulls and duplicates.
     */
    protected List<OnDataListener> mListeners = new ArrayList<OnDataListener>();

    /**
     * Broadcast form: because needSelect is false, the -1 tag is ignored and every listener is
     * told, whatever its own tag.
     */
    protected boolean handleResult(int type, JsonData jsonData, Class<?> clazz) {
        return handleResult(type, false, -1, jsonData, clazz);
    }

    /**
     * Tagged form: only listeners whose getSelectTag() equals selectTag are told.
     */
    protected boolean handleResult(int type, int selectTag, JsonData jsonData, Class<?> clazz) {
        return handleResult(type, true, selectTag, jsonData, clazz);
    }

    /**
     * Returns true only when the code is "ok" and, if a class was given, the response mapped onto
     * it. Every path notifies listeners exactly once.
     */
    private boolean handleResult(int type, boolean needSelect, int selectTag, JsonData jsonData, Class<?> clazz) {
        boolean result = false;
        // A null or empty response is reported as a failure with a fixed message, and no parsing
        // is attempted.
        if (jsonData == null || jsonData.length() == 0) {
            if (needSelect) {
                notifyFailed(type, selectTag, "返回数据jsonData为空");
            } else {
                notifyFailed(type, "返回数据jsonData为空");
            }
            return result;
        }
        // Only the exact code "ok" counts as success. Any other code value takes the failure
        // branch below.
        if (jsonData.optString("code").equals("ok")) {
            // When clazz is null, listeners receive this raw JsonData.
            // CollectManager.cancelcollect and MessageManager.changestaue rely on this.
            Object data = jsonData;
            if (clazz != null) {
                try {
                    // The entire response text, including its code field, goes to the mapper, not
                    // a nested part of it.
                    data = MyApplication.getInstance().mObjectMapper.readValue(jsonData.toString(),
                            Class.forName(clazz.getName()));
                } catch (Exception e) {
                    // A mapping error becomes a failure notification, and success is not reported.
                    e.printStackTrace();
                    if (needSelect) {
                        notifyFailed(type, selectTag, "返回数据解析失败");
                    } else {
                        notifyFailed(type, "返回数据解析失败");
                    }
                    return result;
                }
            }
            if (needSelect) {
                notifyDataChanged(type, selectTag, data);
            } else {
                notifyDataChanged(type, data);
            }
            result = true;
        } else {
            // The fallback reason is used unless the server sent msg. For example,
            // {"code":"fail","msg":"x"} leads to onFailed(type, "x").
            String reason = "请求失败";
            if (jsonData.has("msg")) {
                reason = jsonData.optString("msg");
            }
            if (needSelect) {
                notifyFailed(type, selectTag, reason);
            } else {
                notifyFailed(type, reason);
            }
        }
        return result;
    }

    /**
     * A listener registered twice is stored once, so it gets one callback per notification.
     */
    public void registeListener(OnDataListener listener) {
        if (listener != null && mListeners.contains(listener) == false) {
            mListeners.add(listener);
        }
    }

    public void unRegisteListener(OnDataListener listener) {
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Sends the result to every listener, ignoring tags.
     */
    protected void notifyDataChanged(int type, Object obj) {
        synchronized (mListeners) {
            for (OnDataListener listener : mListeners) {
                if (listener != null) {
                    listener.onSuccessUpdate(type, obj);
                }
            }
        }
    }

    protected void notifyFailed(int type, String reason) {
        synchronized (mListeners) {
            for (OnDataListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailed(type, reason);
                }
            }
        }
    }

    /**
     * Like notifyDataChanged(type, obj), but listeners whose getSelectTag() differs from selectTag
     * are skipped.
     */
    protected void notifyDataChanged(int type, int selectTag, Object obj) {
        synchronized (mListeners) {
            for (OnDataListener listener : mListeners) {
                if (listener != null && listener.getSelectTag() == selectTag) {
                    listener.onSuccessUpdate(type, obj);
                }
            }
        }
    }

    protected void notifyFailed(int type, int selectTag, String reason) {
        synchronized (mListeners) {
            for (OnDataListener listener : mListeners) {
                if (listener != null && listener.getSelectTag() == selectTag) {
                    listener.onFailed(type, reason);
                }
            }
        }
    }

    /**
     * 判断当前是否有网络
     */
    public boolean checkNetwork() {
        boolean result;
        // With no connection, the user sees a toast and every listener receives
        // onFailed(NO_NETWORK, ...). Callers get false and can skip their request.
        if (NetworkUtils.isNetWorkConnected(MyApplication.getInstance().getCurrentActivity())) {
            result = true;
        } else {
            showToast(MyApplication.getInstance().getCurrentActivity().getResources().getString(R.string.no_network));
            notifyFailed(NO_NETWORK, MyApplication.getInstance().getCurrentActivity().getResources().getString(R.string.no_network));
            result = false;
        }
        return result;
    }

    /**
     * ManagerFactory.release calls this for each cached manager, so the listeners it held stop
     * receiving callbacks.
     */
    public void release() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    /**
     * Throws ClassCastException if the current activity is not a BaseFragmentActivity. The same
     * holds for both showToast forms.
     */
    public static void showProgressBar(boolean show) {
        ((BaseFragmentActivity) MyApplication.getInstance().getCurrentActivity()).showProgressBar(show);
    }

    public static void showToast(int textId) {
        ((BaseFragmentActivity) MyApplication.getInstance().getCurrentActivity()).showToast(textId);
    }

    public static void showToast(String text) {
        ((BaseFragmentActivity) MyApplication.getInstance().getCurrentActivity()).showToast(text);
    }

    /**
     * Callback contract. getSelectTag is read only by the tagged notify methods, so a listener
     * used only with broadcasts may return any value.
     */
    public interface OnDataListener {

        public void onSuccessUpdate(int type, Object obj);

        public void onFailed(int type, String reason);

        public int getSelectTag();
    }
}
