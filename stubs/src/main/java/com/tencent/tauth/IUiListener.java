// Stand-in for the outside messenger login SDK (com.tencent.tauth): the result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
