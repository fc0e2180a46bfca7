package com.calvolia.zipshiftbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.foundation.executor.FNExecutorProvider;
import com.android.foundation.ui.activities.FNSplashScreen;
import com.calvolia.foundation.HWApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import replacement.Server;

/**
 * Runs the app in Robolectric against the server replacement: it starts the server, points the
 * app at it, records the install as the Play Store's, launches the launcher activity and follows
 * every screen the app opens, as Android would.
 */
public abstract class AppHarness {

    protected Server server;
    protected Application app;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = Server.start();
        System.setProperty(HWApplication.SERVER_URL_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        installFrom("com.android.vending");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(HWApplication.SERVER_URL_PROPERTY);
    }

    protected void installFrom(String installer) {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), installer, installer);
    }

    /**
     * Starts the app as the launcher does and waits until it settles.
     */
    protected Activity launch() {
        screens.add(Robolectric.buildActivity(FNSplashScreen.class).setup());
        settle();
        return screen();
    }

    /**
     * The screen in front.
     */
    protected Activity screen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Runs the main thread, the background work and the screens the app opens until nothing is
     * left to do.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            boolean busy = !backgroundIdle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(shadowOf(app).getNextStartedActivity());
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            // Also while quiet: a worker thread just handed a request may not have started yet.
            pause(5);
        }
    }

    /**
     * Settles until the condition holds.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not reach the expected state");
            }
            settle();
            pause(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            for (ActivityController<? extends Activity> screen : screens) {
                Activity old = screen.get();
                if (old.isFinishing() && !old.isDestroyed()) {
                    screen.pause().stop().destroy();
                } else if (!old.isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    old.finish();
                    screen.pause().stop().destroy();
                }
            }
            screens.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean backgroundIdle() {
        try {
            Field field = FNExecutorProvider.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(FNExecutorProvider.instance());
            return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static final String OWNER_EMAIL = "dana.reyes@harbordiner.test";
    public static final String OWNER_PASSWORD = "Harbor#2026";

    /**
     * Starts the app and logs in as the seeded owner into the first organisation, ending on the
     * main screen.
     */
    protected Activity login() {
        return login(OWNER_EMAIL, OWNER_PASSWORD, "Harbor Diner Group");
    }

    protected Activity login(String email, String password, String organisation) {
        launch();
        type(com.calvolia.foundation.R.id.loginID, email);
        type(com.calvolia.foundation.R.id.loginPassword, password);
        click(com.calvolia.foundation.R.id.loginButton);
        if (organisation != null && !(screen() instanceof com.calvolia.foundation.ui.activities.HWMainActivity)) {
            clickText(organisation);
        }
        return screen();
    }

    /**
     * Opens the side menu's entry with that id.
     */
    protected void openMenu(String menuId) {
        View entry = screen().getWindow().getDecorView().findViewWithTag(menuId);
        if (entry == null) {
            throw new AssertionError("No menu entry " + menuId);
        }
        entry.performClick();
        settle();
    }

    /**
     * Clicks the view that shows exactly this text.
     */
    protected void clickText(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : screen().getWindow().getDecorView();
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("Nothing shows " + text);
        }
        view.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- Reading and using the screen

    protected <T extends View> T view(int id) {
        Dialog dialog = dialog();
        View found = dialog != null ? dialog.findViewById(id) : null;
        return (T) (found != null ? found : screen().findViewById(id));
    }

    protected void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
    }

    protected void click(int id) {
        View control = view(id);
        if (control == null) {
            throw new AssertionError("No view " + app.getResources().getResourceEntryName(id));
        }
        control.performClick();
        settle();
    }

    /**
     * The dialog showing, if any.
     */
    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected String dialogText() {
        Dialog dialog = dialog();
        return dialog != null ? texts(dialog.getWindow().getDecorView()) : null;
    }

    /**
     * Every text the view shows, joined by new lines.
     */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }

    protected String string(int resId, Object... args) {
        return app.getString(resId, args);
    }
}
