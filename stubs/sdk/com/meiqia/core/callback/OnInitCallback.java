// Stand-in for the customer-service chat SDK, which no registry serves: own callback of the chat stand-in's init.
package com.meiqia.core.callback;

public interface OnInitCallback {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
