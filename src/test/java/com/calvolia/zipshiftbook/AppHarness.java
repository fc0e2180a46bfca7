package com.calvolia.zipshiftbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.executor.FNExecutorProvider;
import com.android.foundation.ui.model.FNUIEntity;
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
    /**
     * The intents the app started for Android's own parts (store, viewer, dialler), oldest first.
     */
    protected final List<Intent> externalIntents = new ArrayList<>();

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
     * How many screens of the type are open.
     */
    protected long liveScreens(Class<? extends Activity> type) {
        return screens.stream().map(ActivityController::get).filter(a -> type.isInstance(a) && !a.isFinishing() && !a.isDestroyed()).count();
    }

    /**
     * Runs the main thread, the background work and the screens the app opens until nothing is
     * left to do.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Quiet means nothing ran for a while: a worker may have taken a task from the queue
        // without having started it yet.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            boolean busy = !backgroundIdle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent for Android's own parts (a picker, a viewer) has no activity here to open;
            // it is kept for the test to read.
            if (next != null && next.getComponent() != null) {
                open(next);
                busy = true;
            } else if (next != null) {
                externalIntents.add(next);
            }
            quiet = busy ? 0 : quiet + 1;
            pause(busy ? 5 : 10);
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
     * The row (the nearest clickable view) around the text.
     */
    protected View row(String text) {
        View view = findText(screen().getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("No row shows " + text);
        }
        return view;
    }

    protected void back() {
        screen().onBackPressed();
        settle();
    }

    protected void openRow(int position) {
        ListView list = view(com.android.foundation.R.id.listView);
        list.getAdapter().getView(position, null, list).performClick();
        settle();
    }

    /**
     * The texts of every row of the list.
     */
    protected String rows(int listId) {
        ListView list = view(listId);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts.toString();
    }

    protected void clickRow(String text) {
        row(text).performClick();
        settle();
    }

    /**
     * Checks the row showing the text in the open selection popup, and presses OK.
     */
    protected void pick(String text) {
        ListView list = dialog().findViewById(com.android.foundation.R.id.fnSelectionList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((FNUIEntity) list.getAdapter().getItem(i)).getDetail1())) {
                shadowOf(list).performItemClick(i);
            }
        }
        click(com.android.foundation.R.id.okButton);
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

    protected String screenText() {
        return texts(screen().getWindow().getDecorView());
    }

    /**
     * A view of the login screen's page in front.
     */
    protected View page(int id) {
        return ((ViewGroup) view(com.calvolia.foundation.R.id.pageContainer)).findViewById(id);
    }

    /**
     * The one-time code the server last issued to the e-mail or phone number.
     */
    protected String otp(String loginID) {
        return server.state.first("otps", o -> loginID.equals(o.get("loginID").getAsString())).get("otp").getAsString();
    }

    /**
     * Hands the picker that the screen started these files, each holding "bytes of" its name.
     */
    protected void pickFiles(String... names) {
        android.content.ClipData clip = null;
        for (String name : names) {
            android.net.Uri uri = android.net.Uri.parse("content://picked/" + name);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(("bytes of " + name).getBytes()));
            if (clip == null) {
                clip = android.content.ClipData.newRawUri(name, uri);
            } else {
                clip.addItem(new android.content.ClipData.Item(uri));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(screen()).receiveResult(shadowOf(screen()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        settle();
    }

    /**
     * The files the server holds linked in the list, each as "name=content ", fetched from its
     * address.
     */
    protected String heldFiles(String linkList) throws java.io.IOException {
        StringBuilder held = new StringBuilder();
        for (com.google.gson.JsonElement link : server.state.list(linkList)) {
            com.google.gson.JsonObject file = server.state.byPk("files", replacement.State.number(link.getAsJsonObject(), "eoFile"));
            held.append(replacement.State.text(file, "fileName")).append('=')
                    .append(new String(new java.net.URL(replacement.State.text(file, "fileUrl")).openStream().readAllBytes())).append(' ');
        }
        return held.toString();
    }

    protected String string(int resId, Object... args) {
        return app.getString(resId, args);
    }
}
