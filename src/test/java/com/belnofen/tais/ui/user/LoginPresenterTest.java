/*
 * Drives LoginPresenter against the Backend rule and checks the answers it hands to a login view:
 * password login, token login, refusal of bad credentials, an unreachable server, and a presenter
 * that is detached before its answer arrives. A Probe takes the place of the screen and keeps
 * whichever result it is handed. The two login helpers build a fresh probe for each request and
 * block until that probe holds an answer, so each helper returns the answer to its own call. A
 * zero Code counts as success throughout.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import api.ApiClient;
import contract.LoginView;
import io.reactivex.plugins.RxJavaPlugins;
import presenter.LoginPresenter;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    @Rule
    public final Backend backend = new Backend();

    /** A login screen that keeps the answer it gets. */
    static class Probe implements LoginView {
        /**
         * Both result callbacks write here, so a probe shows which call answered only if it serves
         * a single request, which is how the helpers use it.
         */
        MdlBaseHttpResp<HashMap<String, JsonElement>> answer;

        @Override
        public void onLoginResult(MdlBaseHttpResp<HashMap<String, JsonElement>> resp) {
            answer = resp;
        }

        @Override
        public void onTokenLoginResult(MdlBaseHttpResp<HashMap<String, JsonElement>> resp) {
            answer = resp;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }
    }

    static MdlBaseHttpResp<HashMap<String, JsonElement>> login(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("userEmail", email);
        params.put("passWord", password);
        Probe probe = new Probe();
        new LoginPresenter(probe).login(params);
        // The presenter answers asynchronously; without this wait the method would return the
        // still-null field.
        Backend.await(() -> probe.answer != null);
        return probe.answer;
    }

    private static MdlBaseHttpResp<HashMap<String, JsonElement>> loginByToken(String token) {
        Probe probe = new Probe();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        new LoginPresenter(probe).loginByToken(params);
        Backend.await(() -> probe.answer != null);
        return probe.answer;
    }

    @Test
    public void theTokenOfALoginLogsInAgain() throws Exception {
        backend.newUser("tok@example.com", "Tok", "secret1");
        // The token is read from the password login's Data map and fed straight into a token
        // login.
        String token = login("tok@example.com", "secret1").Data.get("token").getAsString();

        MdlBaseHttpResp<HashMap<String, JsonElement>> resp = loginByToken(token);
        assertEquals(0, resp.Code);
        assertEquals("Tok", resp.Data.get("userJson").getAsJsonObject().get("nickName").getAsString());
    }

    @Test
    public void aWrongPasswordAndAnUnknownTokenAreRefused() throws Exception {
        backend.newUser("wrong@example.com", "Wrong", "secret1");
        assertNotEquals(0, login("wrong@example.com", "secret2").Code);
        assertNotEquals(0, loginByToken("no-such-token").Code);
    }

    @Test
    public void aDetachedPresenterAnswersNoView() throws Exception {
        // An answer's exception reaches RxJava's error handler (the app would crash on it).
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions that reach RxJava's global handler are collected instead of rethrown, so a
        // crash caused by the late answer shows up in the final assertion.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            LoginPresenter presenter = new LoginPresenter(new Probe());
            presenter.detach();
            Map<String, String> params = new HashMap<>();
            params.put("token", "from-a-screen-now-gone");
            presenter.loginByToken(params);
            // Seeing the request in the backend log shows the call went out despite the detach.
            // The sleep then gives the response time to come back, and idling the main looper
            // delivers anything posted to it.
            Backend.await(() -> backend.log().contains("POST /jwt/authToken"));
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            // Runs even when a step fails, so later tests do not inherit the collecting handler.
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void anUnreachableServerIsAFailedAnswer() {
        // The base URL now points at local port 9. The test expects the connection to fail there,
        // giving REQUEST_FAILED rather than a server Code.
        ApiClient.setBaseUrl("http://127.0.0.1:9/");
        assertEquals(ApiClient.REQUEST_FAILED, login("any@example.com", "secret1").Code);
    }
}
