package com.bradenex.xbus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.LocationManager;
import com.bradenex.xbus.manager.MapManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SearchManager;
import com.bradenex.xbus.util.FileUtil;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;

import busserver.BusServer;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.RuntimeEnvironment;

/**
 * What every test shares: the bus server replacement on loopback, fresh app singletons (they
 * outlive a test, and each test has its own data folder), the location setting, and the bundled
 * database installed as the start installs it.
 */
public final class TestSupport {

    /** 车公庙, in Baidu coordinates: lines 1, 26 and M207 stop there. */
    public static final String LOCATION = "22.5406,114.0315";

    private static BusServer server;
    private static final Deque<Runnable> held = new ArrayDeque<Runnable>();

    private TestSupport() {
    }

    public static Application setUp() throws Exception {
        // A single server serves every test in the JVM and is started once.
        if (server == null) {
            server = new BusServer();
            server.start();
        }
        // This nulls each static field typed as its own class. The next getInstance then builds
        // the singleton again against this test's data folder.
        for (Class<?> singleton : new Class<?>[] {DatabaseManager.class, NetworkManager.class,
                LocationManager.class, MapManager.class, SearchManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // nineoldandroids keeps its running animations in static per-thread lists, and the main
        // thread outlives a test. An animation still running when a test ends (a most-used row's
        // expand) would stay listed while the looper reset drops its next frame; the handler then
        // counts on that frame and never schedules another, so later animations never run.
        ValueAnimator.clearAllAnimations();
        // This undoes a holdBackground left by an earlier test. Otherwise @Background work would
        // wait forever.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        Application app = RuntimeEnvironment.getApplication();
        Ion.getDefault(app).configure().proxy("127.0.0.1", server.getPort());
        System.setProperty("xbus.location", LOCATION);
        // With no response set, the update check reports no new version.
        UmengUpdateAgent.setServerResponse(null);
        // Each test overwrites the database with the bundled copy, so no rows carry over.
        FileUtil.copyFile(app.getResources().openRawResource(R.raw.xbusdb),
                app.getDatabasePath(DatabaseManager.DATABASE_SYSTEM).getPath());
        return app;
    }

    /** Runs the main looper, where server answers and stand-in callbacks arrive, for a while. */
    public static void idle(long millis) throws InterruptedException {
        // The loop runs in 20 ms steps, so a duration rounds up: 50 becomes 60 ms. Looper time and
        // wall time both advance, because the server and Ion threads run in real time.
        for (long waited = 0; waited < millis; waited += 20) {
            nudgeIon();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 × 20 ms gives about 10 s of looper time. The condition is checked after each step,
        // never before the first one.
        for (int i = 0; i < 500; i++) {
            nudgeIon();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Ion's AsyncServer (AndroidAsync 2.1.6) can miss a wakeup: a request posted while its thread
     * is between running its queue and selecting waits in the queue until the next network event,
     * which may come from another test. An empty post wakes it again.
     */
    private static void nudgeIon() {
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> { });
    }

    /** Background tasks (@Background) wait until runHeldNewestFirst. */
    public static void holdBackground() {
        // push adds to the head of the deque and pop takes from the head, so the newest task runs
        // first.
        BackgroundExecutor.setExecutor(held::push);
    }

    /** Runs the held tasks newest first, as when an older one finishes last, and stops holding. */
    public static void runHeldNewestFirst() {
        // Tasks submitted while the held ones run are pushed and run in this same loop, because
        // holding ends only after it.
        while (!held.isEmpty()) {
            held.pop().run();
        }
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /** The words a view shows, visible ones only, one per line. */
    public static String words(View view) {
        StringBuilder words = new StringBuilder();
        collectWords(view, words);
        return words.toString();
    }

    private static void collectWords(View view, StringBuilder words) {
        // A hidden view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank views add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
