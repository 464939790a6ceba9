// Stand-in for the customer-service chat SDK, which no registry serves: own receiver of new-message broadcasts, written from its callers.
package com.meiqia.meiqiasdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.model.Agent;
import com.meiqia.meiqiasdk.model.BaseMessage;

/**
 * Hands each message broadcast with ACTION_NEW_MSG_RECEIVED to receiveNewMsg. The message is read
 * from the extras EXTRA_ID (long), EXTRA_FROM and EXTRA_CONTENT; an intent without EXTRA_CONTENT
 * carries no message.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_NEW_MSG_RECEIVED = "new_msg_received_action";
    public static final String EXTRA_ID = "msg_id";
    public static final String EXTRA_FROM = "msg_from";
    public static final String EXTRA_CONTENT = "msg_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (content == null) {
            return;
        }
        receiveNewMsg(new BaseMessage(intent.getLongExtra(EXTRA_ID, 0), intent.getStringExtra(EXTRA_FROM),
                content));
    }

    public abstract void changeTitleToAgentName(String agentNickname);

    public abstract void changeTitleToInputting();

    public abstract void addDirectAgentMessageTip(String agentNickname);

    public abstract void receiveNewMsg(BaseMessage message);

    public abstract void setCurrentAgent(Agent agent);

    public abstract void inviteEvaluation();

    public abstract void setNewConversationId(String newConversationId);
}
