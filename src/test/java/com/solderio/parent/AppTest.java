/*
 * Serves as the base class for the app's Robolectric tests. A single BabyServer is started per JVM
 * in a static initialiser, and static login and activity-stack state is reset before each test.
 * Tests usually seed data through BabyController with logIn, registered and map, start the
 * launcher, and then walk from screen to screen. follow builds whichever activity the previous one
 * recorded as started, and returnResult closes result flows. Asynchronous work is synchronised by
 * running the main looper in rounds through idle and waitUntil. Views are found by their visible
 * text, and tap clicks them the way a finger would.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import babyserver.BabyServer;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.User;
import com.solderio.common.http.BabyController;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.result.UserResult;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run the app as its launcher starts it, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";
    /**
     * Static, so every test in the JVM talks to the same server and its state.
     */
    protected static final BabyServer server;

    static {
        try {
            // A static initialiser cannot throw a checked IOException, so it is wrapped, and the
            // test class then fails to load.
            server = BabyServer.forApp();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void loggedOut() {
        // These static fields outlive a single test, so state from an earlier test is cleared
        // before each one.
        ServerBaseHelper.user = null;
        BaseApplication.mListActivity.clear();
        BaseApplication.role = "1";
    }

    /** The launcher activity of the manifest, started as the system starts it. */
    protected Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the package manager, and its component class is
        // loaded by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume. The idle that follows runs
        // anything it posted to the main looper.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle();
        return activity;
    }

    /** The home screen with its side menu opened from the Now tab's head icon. */
    protected Activity openSideMenu() throws Exception {
        Activity home = launch();
        // The Now tab is selected first so that title_left is that tab's head icon.
        home.findViewById(R.id.now_layout).performClick();
        idle();
        home.findViewById(R.id.title_left).performClick();
        return home;
    }

    /** Logs in as LoginActivity does: the token, then the profile, saved. */
    protected User logIn(String phone, String password) {
        Map<String, Object> login = new HashMap<String, Object>();
        login.put("username", phone);
        login.put("password", password);
        // The login reply is read only for its token, which the profile call then sends.
        Map<?, ?> reply = GsonUtil.json2Obj(com.solderio.common.http.BabyController.getInstance()
                .post(ServerHelper.ACTION_LOGIN, login), HashMap.class);
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put("token", reply.get("token"));
        User user = GsonUtil.<UserResult>json2Obj(com.solderio.common.http.BabyController.getInstance()
                .post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE, profile), UserResult.class).customer;
        // username and password are set from the arguments before saveUser stores the user.
        user.username = phone;
        user.password = password;
        ServerHelper.saveUser(user);
        return user;
    }

    /** A new user, registered through the server's own steps. */
    protected String registered(String password) {
        // Math.random() * 8999 cast to int gives 0 to 8998, so the suffix runs from 1000 to 9998.
        // For example, 0.5 gives 4499 + 1000 = 5499, and the phone is 13600005499.
        String phone = "1360000" + (1000 + (int) (Math.random() * 8999));
        BabyController c = BabyController.getInstance();
        c.post(ServerHelper.ACTION_VALIDATE_CODE, map("phone", phone, "isResetAccount", "N"));
        // The verification code is read back from the server with lastCode, so registration needs
        // the code request above to come first.
        c.post(ServerHelper.ACTION_REGISTER, map("phone", phone, "password", password, "checkCode", server.lastCode(phone),
                "schoolId", "1", "classId", "11", "babayName", "宝宝", "babyGender", "1", "city", "北京"));
        return phone;
    }

    protected static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        // Arguments alternate key and value; keys must be Strings. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later
        // value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Runs the main looper until the condition holds, letting background tasks finish meanwhile. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds with a 25 ms sleep each, roughly five seconds of real time, before
        // failing. The sleep lets background threads progress, and the next idle runs the
        // callbacks they posted.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a view shows the text, and returns it. */
    protected static View shownText(final Activity activity, final String text) throws Exception {
        // A one-element array lets the anonymous Callable hand its result out, because it can only
        // capture final locals.
        final View[] found = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** Taps the view showing the text, as a finger does: the nearest clickable view takes it. */
    protected static void tap(Activity activity, String text) throws Exception {
        View view = shownText(activity, text);
        // Climbs to the nearest clickable ancestor, stopping at the root, whose parent is not a
        // View.
        while (!view.isClickable() && view.getParent() instanceof View) {
            // Rows of an AdapterView report taps through item clicks, so these get
            // performItemClick with the row's position and id instead.
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        // If no clickable ancestor was found, the topmost view reached is clicked.
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Hidden views and their subtrees are skipped. The search is depth-first and returns the
        // first match in child order.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Starts, as the system would, the next activity the one given started. */
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        // Takes the next started intent off the activity, so each started intent can be followed
        // only once.
        Intent intent = started(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller.
        @SuppressWarnings("unchecked")
        T next = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return next;
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    protected static void returnResult(Activity caller, Activity finished) {
        // The finished activity's own intent is passed as the request, so it must have been built
        // from the exact intent the caller started for a result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String lastToast() {
        // Null when no toast has been shown.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the one given started. */
    protected static Intent started(Activity activity) {
        // Takes the intent off the queue: a second call returns the next one, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
