// Stand-in for the customer-service chat SDK, which no registry serves: own client that names this install to the backend stand-in's service/messages and hands on the agent's new messages.
package com.meiqia.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.alvirex.fenqi.constants.Constants;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meiqia.core.callback.OnEndConversationCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.controller.MessageReceiver;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation is kept by the backend under a client id made once per install and kept in
 * the app's preferences. Callbacks run on the main thread. From init on, the conversation is read
 * every few seconds, and each agent message newer than the last one handed on is broadcast
 * locally as MessageReceiver reads it.
 */
public class MQManager {

    private static final String PREFS = "mq_client";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_LAST_AGENT_MESSAGE = "last_agent_message_id";
    private static final long POLL_MILLIS = 5000;

    /** The poll of the last init; an earlier one stops at its next turn. */
    private static Runnable poll;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MQManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MQManager getInstance(Context context) {
        return new MQManager(context);
    }

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        MQManager manager = getInstance(context);
        final String clientId = manager.getClientId();
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(clientId);
            }
        });
        manager.pollMessages(clientId);
    }

    private void pollMessages(String clientId) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        final String url = Constants.HTTP_BASE_URL + "service/messages?client_id=" + Uri.encode(clientId);
        poll = new Runnable() {
            @Override
            public void run() {
                if (poll != this) {
                    return;
                }
                StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        broadcastNewAgentMessages(response);
                    }
                }, null);
                request.setShouldCache(false);
                queue.add(request);
                handler.postDelayed(this, POLL_MILLIS);
            }
        };
        handler.post(poll);
    }

    private void broadcastNewAgentMessages(String response) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long last = prefs.getLong(KEY_LAST_AGENT_MESSAGE, 0);
        try {
            JSONArray data = new JSONObject(response).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject message = data.getJSONObject(i);
                if ("agent".equals(message.optString("from")) && message.optLong("id") > last) {
                    last = message.optLong("id");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MessageReceiver.ACTION_NEW_MSG_RECEIVED)
                            .putExtra(MessageReceiver.EXTRA_ID, last).putExtra(MessageReceiver.EXTRA_FROM, "agent")
                            .putExtra(MessageReceiver.EXTRA_CONTENT, message.optString("content")));
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putLong(KEY_LAST_AGENT_MESSAGE, last).commit();
    }

    public synchronized String getClientId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }

    /** The backend keeps no open session, so there is nothing to close: reports success. */
    public void endCurrentConversation(final OnEndConversationCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
