// Stand-in for the push-service SDK, which no registry serves: own callback of a push registration, written from its callers.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    /** data is the device token. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
