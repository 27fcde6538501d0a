package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import stubs.billing.BillingServiceStandIn;
import stubs.keystore.AndroidKeyStoreProvider;
import stubserver.WODServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the device that Robolectric leaves to its caller: it starts the stand-ins for the
 * app's server and platform services, opens the activities that the app starts, and lets the main
 * looper and the app's background tasks run.
 */
public final class Host {

    private static WODServer server;
    /** Runs the app's background tasks when the host settles, one after another. */
    private static PausedExecutorService tasks;

    private Host() {
    }

    /**
     * Starts the server stand-in once per JVM, on the port of the app's base_url setting, and
     * gives the app the device's keystore and billing service stand-ins.
     */
    public static void startServices() {
        if (server == null) {
            server = WODServer.start(Integer.getInteger("stub.port", 8080));
        }
        // Facebook's SDK waits for Google's advertising-id service, which this host has not.
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        AndroidKeyStoreProvider.install();
        BillingServiceStandIn.register(app());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the activity that the intent names, as the platform would, and lets it settle.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(app(), type));
    }

    /**
     * Opens the activity that the app started last, or returns null when it started none.
     */
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : Host.<T>open(intent);
    }

    /**
     * Opens each activity the app starts, in turn, and returns the last one: the screen reached.
     */
    public static Activity follow(Activity from) {
        Activity current = from;
        for (Activity opened = next(); opened != null; opened = next()) {
            current = opened;
        }
        return current;
    }

    /**
     * Moves the clock on by the given time, running what falls due, then settles.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Runs the main looper and the app's background tasks until neither has anything left to do.
     */
    public static void settle() {
        boolean ran = true;
        while (ran) {
            shadowOf(Looper.getMainLooper()).idle();
            ran = tasks.runAll() > 0;
        }
    }
}
