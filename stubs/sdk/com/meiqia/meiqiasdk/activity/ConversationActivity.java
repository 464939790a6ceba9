// Stand-in for the customer-service chat SDK's conversation screen, which no registry serves: own screen built in code on the backend stand-in's service/messages.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvirex.fenqi.constants.Constants;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.model.BaseMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation of this install with customer service: the messages of GET service/messages,
 * and an input whose text is stored with POST service/messages, after which the list is loaded
 * again. Leaving with back finishes with RESULT_OK.
 */
public class ConversationActivity extends Activity {

    private final List<BaseMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private EditText input;
    private RequestQueue queue;
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientId = MQManager.getInstance(this).getClientId();
        queue = Volley.newRequestQueue(this);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));

        TextView title = new TextView(this);
        title.setText("在线客服");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        title.setGravity(Gravity.CENTER);
        title.setPadding(dp(8), dp(12), dp(8), dp(12));
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        page.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.WHITE);
        input = new EditText(this);
        input.setHint("请输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(page);
        loadMessages();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.cancelAll(this);
        queue.stop();
    }

    private void loadMessages() {
        String url = Constants.HTTP_BASE_URL + "service/messages?client_id=" + Uri.encode(clientId);
        Utf8Request request = new Utf8Request(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showMessages(response);
            }
        });
        request.setShouldCache(false);
        request.setTag(this);
        queue.add(request);
    }

    private void showMessages(String response) {
        try {
            JSONObject envelope = new JSONObject(response);
            if (envelope.optInt("status") != 200) {
                showError(envelope.optString("status_text"), "加载失败");
                return;
            }
            messages.clear();
            JSONArray data = envelope.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                messages.add(new BaseMessage(item.optLong("id"), item.optString("from"), item.optString("content")));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            showError(null, "加载失败");
        }
    }

    private void sendMessage() {
        String content = input.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("content", content);
        Utf8Request request = new Utf8Request(Request.Method.POST, Constants.HTTP_BASE_URL + "service/messages",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject envelope;
                try {
                    envelope = new JSONObject(response);
                } catch (JSONException e) {
                    showError(null, "发送失败");
                    return;
                }
                if (envelope.optInt("status") == 200) {
                    input.setText("");
                    loadMessages();
                } else {
                    showError(envelope.optString("status_text"), "发送失败");
                }
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void showError(String text, String fallback) {
        Toast.makeText(this, TextUtils.isEmpty(text) ? fallback : text, Toast.LENGTH_SHORT).show();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A request whose reply is read as UTF-8, with form fields when params is not null. */
    private class Utf8Request extends StringRequest {

        private final Map<String, String> params;

        Utf8Request(int method, String url, Map<String, String> params, Response.Listener<String> listener) {
            super(method, url, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showError(null, "网络错误");
                }
            });
            this.params = params;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(new String(response.data, "UTF-8"),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public BaseMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView != null ? (TextView) convertView : new TextView(ConversationActivity.this);
            BaseMessage message = getItem(position);
            boolean mine = BaseMessage.FROM_CLIENT.equals(message.getFrom());
            text.setText(message.getContent());
            text.setTextColor(Color.BLACK);
            text.setTextSize(15);
            text.setPadding(dp(12), dp(8), dp(12), dp(8));
            // the user's own messages on the right on green, the agent's on the left on white
            text.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            text.setBackgroundColor(mine ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.WHITE);
            return text;
        }
    }
}
