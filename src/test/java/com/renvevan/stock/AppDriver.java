/*
 * Drives the app under Robolectric as the Android system would. Screens are opened, paused,
 * stopped and destroyed through ActivityControllers kept in parallel lists. Every round of
 * runUntil or settle advances the main looper; startPending then opens the screens and services
 * the app asked for, and returnToTop closes finished screens and hands back results. A monitor
 * records which screen started each intent so its result can reach it. stop and endProcess reset
 * the server and the app's singletons between tests.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.stock.activity.LaunchActivity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PlatformServer;

/** Runs the app as Android would under Robolectric: starts screens from the intents the app sends. */
public class AppDriver {
    /**
     * Started with the driver; tests read its store to check what the app sent.
     */
    public final PlatformServer server;
    /**
     * Holds every screen ever opened, oldest first, at the same index as its controller. Finished
     * screens stay in the list, and opened relies on that.
     */
    private final List<Activity> screens = new ArrayList<Activity>();
    /** Intents for other apps (browser, installer, dialer), newest last. */
    public final List<Intent> outside = new ArrayList<Intent>();
    /**
     * Start id for each service start, counted from 1.
     */
    private int serviceStarts;
    /**
     * Maps each screen started for a result to {the starting screen, its request code}. An entry
     * leaves once its result is delivered or dropped.
     */
    private final java.util.Map<Activity, Object[]> waiting = new java.util.HashMap<Activity, Object[]>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

    /** The screen that asked for each started intent, as Android records the caller of a start. */
    private final Map<Intent, Activity> requesters = new IdentityHashMap<Intent, Activity>();
    /**
     * Returning null lets the start go on normally; the monitor only notes which screen called.
     */
    private final Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
            // Intents started from a context that is not an activity get no requester, so nothing
            // can receive their result.
            if (who instanceof Activity) {
                requesters.put(intent, (Activity) who);
            }
            return null;
        }
    };

    public AppDriver() throws Exception {
        server = PlatformServer.start();
        // The monitor stays registered for the whole test; stop removes it.
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
    }

    public void stop() {
        // The screens close as the process ends, so their timers stop asking the next test's server.
        for (int i = 0; i < screens.size(); i++) {
            // close checks each screen's stage, so screens that are already destroyed are skipped.
            close(i, true);
        }
        InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
        server.stop();
        endProcess();
    }

    private static Stage stage(Activity screen) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen);
    }

    /** Takes the screen down from the stage it is in to stopped, and on to destroyed if asked. */
    private void close(int index, boolean destroy) {
        // The stage is read from the lifecycle monitor, so a screen that is already paused or
        // stopped does not go through the same step twice.
        ActivityController<? extends Activity> controller = controllers.get(index);
        Stage stage = stage(screens.get(index));
        if (stage == Stage.RESUMED) {
            controller.pause();
        }
        if (stage != Stage.STOPPED && stage != Stage.DESTROYED) {
            controller.stop();
        }
        if (destroy && stage != Stage.DESTROYED) {
            controller.destroy();
        }
    }

    /**
     * The app's process ends: its singletons go, as they would on a device, so the next test's
     * app starts from nothing. Robolectric keeps classes loaded between tests.
     */
    public static void endProcess() {
        // Each pair names a class and one of its static fields, and that field is set to null. A
        // class or field that does not exist causes an IllegalStateException.
        String[][] singletons = {{"unnamed.ProductPrefs", "instance"}, {"unnamed.UserPrefs", "instance"},
                {"unnamed.SecurityPrefs", "instance"}, {"unnamed.StockManager", "instance"},
                {"unnamed.NetworkManager", "instance"}, {"unnamed.InstallationId", "cachedId"},
                {"unnamed.ToastHelper", "instance"}, {"unnamed.NetworkStateMonitor", "instance"},
                {"unnamed.TaskManager", "instance"}};
        try {
            for (String[] singleton : singletons) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // Empties ImageLoader's two caches in place: pendingUrls as a collection, and
            // memoryCache as a map through its key set.
            for (String cache : new String[] {"pendingUrls", "memoryCache"}) {
                java.lang.reflect.Field field = Class.forName("unnamed.ImageLoader").getDeclaredField(cache);
                field.setAccessible(true);
                ((java.util.Collection<?>) (cache.equals("memoryCache") ? ((java.util.Map<?, ?>) field.get(null)).keySet()
                        : (java.util.Collection<?>) field.get(null))).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's clock and the server's answers run until done holds, for at most 30 s. */
    public void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 600 rounds. Each round moves the main looper 100 ms, which is 60 s of app
        // time in all, and sleeps 10 ms of real time so the server's threads can answer. If done
        // never holds, it just returns.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            Thread.sleep(10);
        }
    }

    /** Lets the app run for that long on its clock. */
    public void settle(long millis) throws InterruptedException {
        // Works in whole 100 ms steps: settle(500) runs five rounds, settle(150) runs two and
        // settle(0) runs none.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            Thread.sleep(10);
        }
    }

    /** Starts every screen and service the app asked for since the last call. */
    private void startPending() {
        // Services come first: each one is built, created and given one start command.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(
                        intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Robolectric keeps one list of started intents for the app; the monitor knows who asked.
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Reads the app-wide list through the oldest screen's shadow. With no screen yet there is
        // nothing to read, and launch opens the first screen.
        while (!screens.isEmpty() && (started = shadowOf(screens.get(0)).getNextStartedActivityForResult()) != null) {
            intent = started.intent;
            // Removed here for every intent, outside ones included, so requesters holds only
            // starts that are not yet handled.
            Activity starter = requesters.remove(intent);
            // No component means an implicit intent for another app; it is kept in outside and
            // opens no screen.
            if (intent.getComponent() == null) {
                outside.add(intent);
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                        intent.getComponent().getClassName());
                // reuse may finish screens or hand the intent to a running screen; in that second
                // case no screen is opened.
                if (reuse(type, intent)) {
                    continue;
                }
                // The screens shown are paused before the new one opens and stopped once it shows.
                List<Integer> covered = new ArrayList<Integer>();
                for (int i = 0; i < screens.size(); i++) {
                    if (stage(screens.get(i)) == Stage.RESUMED) {
                        controllers.get(i).pause();
                        covered.add(i);
                    }
                }
                Activity screen = open(type, intent).get();
                for (int i : covered) {
                    close(i, false);
                }
                // A negative request code means a plain start, so no result is waited for.
                if (started.requestCode >= 0 && starter != null) {
                    waiting.put(screen, new Object[] {starter, started.requestCode});
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs even when nothing was started, so screens the app finished on its own are closed
        // every round.
        returnToTop();
    }

    /**
     * Screens that finished close as Android closes them: each is paused, a frame later the screen now on top
     * restarts, gets the results it waits for and resumes, and then the finished screens are
     * stopped and destroyed.
     */
    private void returnToTop() {
        // Finished screens that are still resumed are paused first, before the top is restarted.
        for (int i = 0; i < screens.size(); i++) {
            if (screens.get(i).isFinishing() && stage(screens.get(i)) == Stage.RESUMED) {
                controllers.get(i).pause();
            }
        }
        Activity top = top();
        // The top is restarted only if it was stopped, which happens when a screen above it has
        // now finished; a top that is still resumed is left alone.
        boolean back = top != null && stage(top) == Stage.STOPPED;
        if (back) {
            frame();
            controllers.get(screens.indexOf(top)).restart();
        }
        // Results are delivered between restart and resume, so the returning screen gets its
        // result before it resumes.
        deliverResults();
        if (back) {
            controllers.get(screens.indexOf(top)).resume();
        }
        // Finished screens are stopped and destroyed last, and they keep their place in screens.
        for (int i = 0; i < screens.size(); i++) {
            if (screens.get(i).isFinishing()) {
                close(i, true);
            }
        }
    }

    /**
     * The task flags as Android reads them: CLEAR_TASK closes every screen; CLEAR_TOP closes those
     * above a running screen of the class, which gets the intent itself with SINGLE_TOP.
     */
    private boolean reuse(Class<? extends Activity> type, Intent intent) {
        // For CLEAR_TASK every screen is finished and the new one opens as usual; returnToTop then
        // closes the old ones.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Activity screen : screens) {
                screen.finish();
            }
            return false;
        }
        // latest skips finishing screens, so a finished screen of the class is never reused.
        Activity running = latest(type);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || running == null) {
            return false;
        }
        // Everything above the running screen finishes: with [home, A, B, C] and A targeted, B and
        // C finish.
        for (Activity screen : screens.subList(screens.indexOf(running) + 1, screens.size())) {
            screen.finish();
        }
        // Without SINGLE_TOP the running screen finishes too, and a fresh one is opened.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            running.finish();
            return false;
        }
        // With SINGLE_TOP the running screen receives the intent through newIntent and stays;
        // returning true tells startPending not to open another.
        controllers.get(screens.indexOf(running)).newIntent(intent);
        return true;
    }

    /**
     * A screen started for a result that has finished hands its result to the screen that waits,
     * unless that screen is finishing too: Android gives a finishing screen no result.
     */
    private void deliverResults() {
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (Activity screen : new ArrayList<Activity>(waiting.keySet())) {
            if (screen.isFinishing()) {
                Object[] starter = waiting.remove(screen);
                org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);
                // When the waiting screen is finishing, its result is dropped, but the entry is
                // still removed.
                if (!((Activity) starter[0]).isFinishing()) {
                    shadowOf((Activity) starter[0]).internalCallDispatchActivityResult(null, (Integer) starter[1],
                            shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
    }

    /** The screen on top: the newest that is not finishing. */
    public Activity top() {
        // Searches from the newest screen and returns null when none is open or every screen is
        // finishing.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    /** A returning user's start (the instruction pages were seen) up to the home tab. */
    public com.renvevan.stock.activity.ProductActivity startToHome() throws InterruptedException {
        // Must be set before launch so the first screens already see it.
        App.getAppStore().setLastInstructedVersion(App.getInstance().getVersionName());
        launch();
        return await(com.renvevan.stock.activity.ProductActivity.class);
    }

    /** Logs in as the app's login screen does: LOGIN, then the uid kept and the user marked active. */
    public void logIn(String mobile, String password) throws InterruptedException {
        unnamed.LoginRes.LoginReq req = new unnamed.LoginRes.LoginReq();
        req.logInID = mobile;
        // The password is sent as TextDigest's hex digest and not as typed.
        req.password = unnamed.TextDigest.digest(password);
        req.logInType = 2;
        final unnamed.LoginRes[] result = new unnamed.LoginRes[1];
        // The callback stores the answer and runUntil lets it arrive. If none arrives, result[0]
        // stays null and the next line throws.
        unnamed.LoginRes.login(req, (type, res, requestCode) -> result[0] = (unnamed.LoginRes) res);
        runUntil(() -> result[0] != null);
        App.getAppStore().getUserPrefs().setUid(result[0].uid);
        App.onLogin();
        final unnamed.UserInfoRes[] info = new unnamed.UserInfoRes[1];
        unnamed.UserInfoRes.requestUserInfo(new unnamed.UserInfoRes.UserInfoReq(),
                (type, res, requestCode) -> info[0] = (unnamed.UserInfoRes) res);
        runUntil(() -> info[0] != null);
        // Storing the fetched user info in the prefs is the last step of the login state.
        App.getAppStore().getUserPrefs().setUserInfo(info[0]);
    }

    /** The home tab of a user who logged in after the start. */
    public com.renvevan.stock.activity.ProductActivity loggedInHome(String mobile) throws InterruptedException {
        com.renvevan.stock.activity.ProductActivity home = startToHome();
        // "abc123" is the password these tests use for every user.
        logIn(mobile, "abc123");
        return home;
    }

    /** Today's minute prices (in cents) of the code in the stand-in market, which a test may change. */
    public com.google.gson.JsonArray todayPrices(String code) throws ReflectiveOperationException {
        // codes is a private field of the test market: a JSON object from each code to an object
        // whose prices array holds one array per day, with today's last. An unknown code gives a
        // NullPointerException.
        java.lang.reflect.Field codes = stubs.server.Market.class.getDeclaredField("codes");
        codes.setAccessible(true);
        com.google.gson.JsonArray days = ((com.google.gson.JsonObject) codes.get(server.store.market))
                .getAsJsonObject(code).getAsJsonArray("prices");
        return days.get(days.size() - 1).getAsJsonArray();
    }

    /** The user leaves the screen for that long and comes back to it. */
    public void leaveAndReturn(Activity screen, Duration away) {
        // The clock moves the whole span at once while the screen is stopped, running everything
        // due in that time. No pending screens are opened here, so the caller waits with await or
        // awaitNew.
        ActivityController<? extends Activity> controller = controllers.get(screens.indexOf(screen));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(away);
        controller.restart().start().resume();
    }

    /** Draws a pattern through the cells (0 to 8, row by row) of the pattern view. */
    public static void drawPattern(View view, int... cells) {
        // Draws the view once first, into a bitmap of at least 1×1, because a bitmap cannot have
        // zero size.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        // Cells lie on a centred square: side is the shorter edge, and x0, y0 offset the square
        // into the middle.
        float side = Math.min(view.getWidth(), view.getHeight());
        float x0 = (view.getWidth() - side) / 2;
        float y0 = (view.getHeight() - side) / 2;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell centres sit at 1/6, 3/6 and 5/6 of side. Cell 5 is column 2, row 1, so x = x0 +
            // 5·side/6 and y = y0 + side/2.
            float x = x0 + side * (1 + 2 * (cells[i] % 3)) / 6f;
            float y = y0 + side * (1 + 2 * (cells[i] / 3)) / 6f;
            // The first cell gets DOWN and later cells get MOVE, each a millisecond apart; UP
            // follows at (0, 0).
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, i == 0
                    ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + cells.length,
                android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    public LaunchActivity launch() {
        return open(LaunchActivity.class, null).get();
    }

    /** Opens a screen as Android does: created and started, then resumed a frame later. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // add stores the controller and the screen at the same index, and every lookup by index
        // relies on that.
        ActivityController<T> controller = add(Robolectric.buildActivity(type, intent).create().start().postCreate(null));
        frame();
        return controller.resume().visible().topActivityResumed(true);
    }

    /** One frame (16 ms) passes on the app's clock; the work it has queued does not run. */
    private static void frame() {
        // Only SystemClock moves; the looper is not idled, so posted tasks wait for the next
        // runUntil or settle.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
    }

    private <T extends Activity> ActivityController<T> add(ActivityController<T> controller) {
        controllers.add(controller);
        screens.add(controller.get());
        return controller;
    }

    /** The newest screen of that class, once the app has opened it. */
    public <T extends Activity> T await(Class<T> type) throws InterruptedException {
        // Fails with "<Class> was not opened" if no such screen exists when runUntil gives up.
        runUntil(() -> latest(type) != null);
        T screen = latest(type);
        assertNotNull(type.getSimpleName() + " was not opened", screen);
        return screen;
    }

    /** A screen of that class other than the one given, once the app has opened it. */
    public <T extends Activity> T awaitNew(Class<T> type, Activity previous) throws InterruptedException {
        // Used when a screen of the same class is already open, since await would just return that
        // one.
        runUntil(() -> latest(type) != null && latest(type) != previous);
        T screen = latest(type);
        // If only the previous screen is found, null is passed to assertNotNull so that case fails
        // too.
        assertNotNull(type.getSimpleName() + " was not opened again", screen != previous ? screen : null);
        return screen;
    }

    /** How many screens of that class the app has opened. */
    public int opened(Class<? extends Activity> type) {
        // Counts finished screens too, because screens is never trimmed.
        int count = 0;
        for (Activity screen : screens) {
            count += type.isInstance(screen) ? 1 : 0;
        }
        return count;
    }

    public <T extends Activity> T latest(Class<T> type) {
        // Searches from the newest and skips finishing screens, so a screen that called finish no
        // longer counts as open.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i)) && !screens.get(i).isFinishing()) {
                return type.cast(screens.get(i));
            }
        }
        return null;
    }

    /** Clicks the view of that id on the screen. */
    public static void click(Activity screen, int id) {
        // Fails if the id is not among the screen's views. performClick runs the click listener
        // whether or not the screen is on top.
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /**
     * Sets the text directly, without focus or key events; text watchers on the field still run.
     */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The dialog on top, once one shows. */
    public android.app.Dialog awaitDialog() throws InterruptedException {
        // Takes the latest dialog once it is showing, even if it had already shown before this
        // call.
        final android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The dialog that shows the view of that id, once one does. */
    public android.app.Dialog awaitDialogWith(int id) throws InterruptedException {
        // Only the view is checked, not whether the dialog is still showing.
        runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id) != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog with " + id, dialog != null && dialog.findViewById(id) != null ? dialog : null);
        return dialog;
    }

    /** Waits for a dialog other than the one given and confirms it. */
    public android.app.Dialog confirmNextDialog(android.app.Dialog previous) throws InterruptedException {
        // With previous null, any showing dialog is taken. The dialog must have a dialog_positive
        // view, or the click throws.
        runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != previous
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no new dialog", dialog != previous ? dialog : null);
        dialog.findViewById(R.id.dialog_positive).performClick();
        return dialog;
    }

    public static String latestToast() {
        // Returns the text of the latest toast Robolectric recorded, or null if none was shown.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity screen) {
        // Walks the tree depth first, parents before children, and texts(set).get(0) in the tests
        // relies on that order.
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are invisible or gone are skipped together with all their children.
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
