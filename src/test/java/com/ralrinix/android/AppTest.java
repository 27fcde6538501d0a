package com.ralrinix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.host.Host;

/**
 * Runs each test in the app's host with the server stand-in, and gives the tests a user's means:
 * typing, tapping and reading what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PASSWORD = "Secret#123";
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @Before
    public void startHost() {
        Host.startServices();
    }

    protected static SharedPreferences prefs() {
        return WODApplication.getSharedPreferences();
    }

    protected static String newEmail(String name) {
        return name + System.nanoTime() + COUNTER.incrementAndGet() + "@example.com";
    }

    /**
     * Registers an account on the server stand-in, as an earlier sign-up would have, and returns
     * the answer's data.
     */
    protected static JsonNode registerAccount(String email, String firstName) throws Exception {
        String body = "{\"user\":{\"first_name\":\"" + firstName + "\",\"last_name\":\"Tester\",\"email\":\""
                + email + "\",\"password\":\"" + PASSWORD + "\",\"gender\":\"Male\",\"device_id\":\"test\"}}";
        return call("POST", "service/user/register", null, body).get("data");
    }

    /**
     * Calls the server stand-in directly, for what a test sets up or checks beside the app.
     */
    protected static JsonNode call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"
                + Integer.getInteger("stub.port", 8080) + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("WTOKEN", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /**
     * Runs the step with every connection refused, as when the device is offline.
     */
    protected static <T> T offline(Callable<T> step) throws Exception {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            return step.call();
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    /**
     * Stores a session as a login would have left it.
     */
    protected static void storeSession(String token) {
        prefs().edit().putString("TOKEN", token).putBoolean("FIRSTLAUNCH", false).commit();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(View view) {
        view.performClick();
        Host.settle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Waits for Glide's own threads to put an image in the view, and returns that image. */
    protected static Drawable loaded(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.settle();
        }
        return view.getDrawable();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The list row at the position, scrolled into view first when it is off screen. */
    protected static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            Host.settle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity's fragment of the type, nested ones included. */
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = fragment(((AppCompatActivity) activity).getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("No " + type.getSimpleName() + " shown");
        }
        return found;
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the button of the dialog shown last. */
    protected static void press(DialogAction action) {
        tap(latestDialog().getActionButton(action));
    }

    /**
     * The message of the dialog shown last, or null when none is showing.
     */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return null;
    }
}
