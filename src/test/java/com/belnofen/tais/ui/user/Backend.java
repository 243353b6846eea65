package com.belnofen.tais.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

import api.ApiClient;
import standin.backend.BackendServer;

/** The stand-in backend on a free loopback port for one test, the app's client pointed at it. */
public class Backend extends ExternalResource {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private BackendServer server;
    private String baseUrl;

    @Override
    protected void before() throws IOException {
        server = new BackendServer(new PrintStream(output, true, StandardCharsets.UTF_8));
        baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        ApiClient.setBaseUrl(baseUrl);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** What the server printed: each request it answered, with its status. */
    String log() {
        return output.toString();
    }

    BackendServer server() {
        return server;
    }

    /** The last code the server "e-mailed" to this address. */
    String lastCode(String email) {
        Matcher m = Pattern.compile("e-mail to " + Pattern.quote(email) + ": your code is (\\d+)").matcher(output.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A request as another client sends it (a test's set-up and checks). */
    public JsonObject post(String path, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = connection.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Registers a user and answers its userCode. */
    public String newUser(String email, String nickname, String password) throws IOException {
        post("user/registerUser", "nickName", nickname, "userEmail", email, "passWord", password);
        return post("jwt/auth", "userEmail", email, "passWord", password)
                .getAsJsonObject("data").getAsJsonObject("userJson").get("userCode").getAsString();
    }

    JsonObject storedUser(String userCode) throws IOException {
        return post("user/onePersonal", "userCode", userCode).getAsJsonObject("data").getAsJsonObject("tUserPO");
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
