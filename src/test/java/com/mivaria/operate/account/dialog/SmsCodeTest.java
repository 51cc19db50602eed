/*
 * Drives LoginPresenter.smsCode end to end for the login and resetPwd scenes: each scene sends a
 * code, fails a verify with a wrong code, then verifies with the code the backend recorded and
 * gets a token. A second test stops the backend and expects a failed result whose message is the
 * no-connection string.
 */
package com.mivaria.operate.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mivaria.operate.SdkTest;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.HttpClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SmsCodeTest extends SdkTest {
    /**
     * Makes the callback API blocking. The callback appends to a list, await polls until the list
     * is non-empty, and only the first result is returned, so any later callback is ignored.
     */
    AlResult<HttpClient.Response> smsCode(String action, String scene, String code) throws InterruptedException {
        List<AlResult<HttpClient.Response>> results = new ArrayList<>();
        LoginPresenter.getInstance().smsCode("13800000000", action, scene, code, results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void codesAreSentAndVerifiedPerScene() throws Exception {
        for (String scene : new String[]{"login", "resetPwd"}) {
            assertEquals(0, smsCode("send", scene, "").data().json().optInt("code"));
            // Reads the code that the send just produced, in place of an SMS. It must come after
            // the send and before the right verify.
            String sent = backend.sentCode("13800000000", scene);
            // A wrong code is tried first, and the correct code must still verify afterwards, so a
            // failed verify must not use up the sent code.
            JSONObject wrong = smsCode("verify", scene, "x").data().json();
            assertEquals("Wrong code", wrong.optString("message"));
            JSONObject right = smsCode("verify", scene, sent).data().json();
            assertEquals(0, right.optInt("code"));
            assertFalse(right.optJSONObject("result").optString("token").isEmpty());
        }
    }

    @Test
    public void unreachableBackendGivesTheNoConnectionMessage() throws Exception {
        // With the backend stopped, the request fails at the connection. The failed result and its
        // message therefore come from the client side, not from a backend answer.
        backend.stop();
        AlResult<HttpClient.Response> result = smsCode("send", "login", "");
        assertFalse(result.success());
        assertEquals(Res.getString(Res.string("thee_network_error_no_connection")), result.message());
    }
}
