package com.bradenex.xbus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;

import busserver.BusServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (README, "Start"): the bus server replacement on loopback, the
 * launcher screen, then the main screen it opens, whose words are printed and picture saved.
 * Robolectric hosts Android; JUnit only boots it. This is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The exit code is 0 only when the run succeeded, so scripts can check the result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BusServer server = new BusServer();
        int port = server.start();
        // Every Ion request goes to the local server as a proxy. Nothing leaves the machine.
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", port);
        // A location passed with -D wins. The default is the same point as TestSupport.LOCATION.
        if (System.getProperty("xbus.location") == null) {
            System.setProperty("xbus.location", "22.5406,114.0315");
        }

        // The launcher screen sweeps, installs the database, marks the real-time lines and opens
        // the main screen.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        // This waits up to 200 × 50 ms = 10 s for the main screen. If none opens, next stays null.
        for (int i = 0; i < 200 && next == null; i++) {
            TestSupport.idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        // This gives the main screen time to receive its first server answers before it is printed
        // and drawn.
        TestSupport.idle(1500);

        View root = main.getWindow().getDecorView();
        System.out.println(TestSupport.words(root));

        // The size comes from the layout that setup performed. Bitmap.createBitmap throws on a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/xbus-main.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Main screen saved to " + png);
        server.stop();
    }
}
