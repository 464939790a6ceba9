// Stand-in for the customer-service chat SDK, which no registry serves: own client that names this install to the backend stand-in's service/messages.
package com.meiqia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnEndConversationCallback;
import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

/**
 * The conversation is kept by the backend under a client id made once per install and kept in
 * the app's preferences. Callbacks run on the main thread.
 */
public class MQManager {

    private static final String PREFS = "mq_client";
    private static final String KEY_CLIENT_ID = "client_id";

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
