// Stand-in for the customer-service chat SDK, which no registry serves: own callback of ending a conversation.
package com.meiqia.core.callback;

public interface OnEndConversationCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
