package stubs.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric opens the manifest's launcher activity against the
 * server stand-in, and this prints the screen it reaches. Run it as README.md says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.startServices();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity launcher = Host.open(launch);
        System.out.println("Started: " + launcher.getClass().getSimpleName());
        Host.advance(2500);
        System.out.println("Screen reached: " + Host.follow(launcher).getClass().getSimpleName());
    }
}
