package com.renvevan.stock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.stock.activity.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.PlatformServer;

/** Runs the app as Android would under Robolectric: starts screens from the intents the app sends. */
public class AppDriver {
    public final PlatformServer server;
    private final List<Activity> screens = new ArrayList<Activity>();

    public AppDriver() throws Exception {
        server = PlatformServer.start();
    }

    public void stop() {
        server.stop();
    }

    /** Lets the app's clock and the server's answers run until done holds, for at most 30 s. */
    public void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            Thread.sleep(10);
        }
    }

    /** Lets the app run for that long on its clock. */
    public void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            Thread.sleep(10);
        }
    }

    /** Starts every screen the app asked for since the last call. */
    private void startPending() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                        intent.getComponent().getClassName());
                screens.add(Robolectric.buildActivity(type, intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        screens.add(launch);
        return launch;
    }

    /** The newest screen of that class, once the app has opened it. */
    public <T extends Activity> T await(Class<T> type) throws InterruptedException {
        runUntil(() -> latest(type) != null);
        T screen = latest(type);
        assertNotNull(type.getSimpleName() + " was not opened", screen);
        return screen;
    }

    public <T extends Activity> T latest(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i)) && !screens.get(i).isFinishing()) {
                return type.cast(screens.get(i));
            }
        }
        return null;
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
