/*
 * Builds the app's bank-list request, checks it targets the base URL set in the fenqi.base_url
 * system property, sends it through Volley and parses the reply with ParseTool into a non-empty
 * bank list.
 */
package cn.alvirex.fenqi.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BankModel;
import cn.alvirex.fenqi.model.BaseModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpApiTest extends StubTestCase {

    @Test
    public void requestReachesTheStandInAtTheSettingAndParses() {
        // Both listeners write here, the error one with an "error " prefix, so the wait ends
        // whether the request works or fails.
        final AtomicReference<String> reply = new AtomicReference<>();
        Request<String> request = HttpApi.getInstance().requestBankList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reply.set("error " + error);
            }
        });
        // The URL must start with the configured base, so the request reaches the server the test
        // set up.
        assertTrue(request.getUrl().startsWith(System.getProperty("fenqi.base_url")));
        // A new queue on the test application dispatches the request.
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(request);
        waitUntil(() -> reply.get() != null);

        BaseModel base = ParseTool.parseBase(reply.get());
        // The reply doubles as the assertion message, so a failure shows what came back.
        assertTrue(reply.get(), base.isSuccess());
        List<BankModel> banks = ParseTool.parseBankList(base.getData());
        assertFalse(banks.isEmpty());
        // The first bank must have a positive id and a non-empty name.
        assertTrue(banks.get(0).getId() > 0 && !banks.get(0).getName().isEmpty());
    }
}
