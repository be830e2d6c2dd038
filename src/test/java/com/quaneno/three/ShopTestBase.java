package com.quaneno.three;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.cache.AsyncImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.shop.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop stand-in for each test and points the app at it through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    public static final String USER = "13800000000";
    public static final String PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Nulls the private singleton, so each test builds a fresh AsyncImageLoader and no cached
        // bitmaps carry over between tests.
        Field loader = AsyncImageLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static LocalApplication app() {
        return LocalApplication.getInstance();
    }

    /** Idles the main looper until the condition holds, at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances main-looper time so posted work, such as results handed back from
            // background threads, runs before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting");
            }
            // Real sleep, so background threads can make progress between idles.
            Thread.sleep(20);
        }
    }

    /** Lets answers in flight arrive. */
    protected static void settle() throws Exception {
        // A fixed pause of about 300 ms of real time and 300 ms of looper time, for steps with no
        // condition to wait on.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // setup() drives the activity through create, start and resume. A null intent is accepted,
        // and the tests pass one.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static Intent nextStarted() {
        // Each call removes and returns one started intent, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Presses the button with this text on the dialog that showed last. */
    protected static void pressDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the dialog's whole view tree, so custom button layouts are found as well.
        View button = find(dialog.getWindow().getDecorView(), label);
        if (button == null) {
            fail("no button " + label);
        }
        button.performClick();
    }

    private static View find(View view, String label) {
        // Only Buttons match; a plain TextView with the same text is skipped. The search is depth
        // first in child order, so the first match wins.
        if (view instanceof Button && label.equals(text(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts to the stand-in as the app does and answers the parsed JSON. */
    protected static JSONObject api(String c, String a, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate names and values, and only the values are URL-encoded. For example,
        // ("username", "a b", "password", "x") gives "username=a+b&password=x".
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://www.shop.example/index.php?m=api&c=" + c + "&a=" + a).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs in through the stand-in and keeps the login as the app does. */
    protected static String login(String username, String password) throws Exception {
        // The login key is the response's data field.
        String key = api("sendmes", "login", "username", username, "password", password).getString("data");
        app().login_key = key;
        app().username = username;
        app().password = password;
        return key;
    }

    protected static String login() throws Exception {
        return login(USER, PASSWORD);
    }
}
