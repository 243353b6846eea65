/*
 * Runs the app's start flows against a fresh Backend and ImServer: splash to guide to login,
 * registration, a forgotten-password result, a saved account's field, token login and a refused
 * token, the offline entry, and the push id. Screens built through open are destroyed after each
 * test; a token refusal round destroys its own. Backend.await and tabsStarted let answers from
 * other threads reach the main looper before checks read started intents, toasts or the server's
 * log.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belnofen.tais.R;
import com.belnofen.tais.service.JPushCustomMsgService;
import com.belnofen.tais.ui.GuideActivity;
import com.belnofen.tais.ui.MainActivity;
import com.belnofen.tais.ui.tab.TabActivity;
import com.belnofen.tais.view.GuideScrollLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.UserPreferences;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.ImServer;
import util.SessionStore;

/** The app's start: splash, guide, login (password, then token on the next start), the tabs, the push token. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Starts a server for each test and points ApiClient at it.
     */
    @Rule
    public final Backend backend = new Backend();

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // UserPreferences keeps the preferences of the process's first app: each test starts unagreed.
        UserPreferences.setAgreementChecked(false);
    }

    /**
     * Filled by open and emptied of life by closeScreens after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The tab shell stays on the event bus while it lives: each test closes the ones it opened. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Each controller goes through pause, stop and destroy.
            controller.pause().stop().destroy();
        }
    }

    private static Intent nextStarted(Activity activity) {
        // Pops the oldest started intent, or null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void awaitStarted(Activity activity, Class<?> screen) {
        Backend.await(() -> {
            // peek leaves the intent in place, so nextStarted can still read it afterwards.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    @Test
    public void firstRunShowsTheGuideThenLoginLaterRunsGoStraightToLogin() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1500 ms of main-looper time lets the splash's delayed start run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent guideIntent = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ((GuideScrollLayout) guide.findViewById(R.id.whatsNewLayout)).scrollToPage(1);
        // After the scroll to page 1, half a second is enough to start the login screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        // The guide has been seen, so a second splash in the same process goes straight to login.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void aNewAccountRegistersLogsInReachesTheTabsAndTheNextStartLogsInByToken() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Accepts in the dialog that opens with the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        ((CheckBox) login.findViewById(R.id.cbCheckAgreement)).setChecked(true);
        ((EditText) login.findViewById(R.id.etAccount)).setText("nova@example.com");
        login.clickRegister(null);
        Intent toRegister = nextStarted(login);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.etUsername)).setText("Nova");
        ((EditText) register.findViewById(R.id.etPwd)).setText("secret1");
        register.findViewById(R.id.btnRegister).performClick();
        Backend.await(register::isFinishing);
        // Hands the register screen's result to login as if it had returned, which starts the
        // login.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());

        awaitStarted(login, TabActivity.class);
        assertEquals("nova@example.com", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        // The intent starting the tabs is popped and used to open them.
        TabActivity tabs = open(TabActivity.class, nextStarted(login));
        assertEquals(app.getString(R.string.bottom_nav_home), ((TextView) tabs.findViewById(R.id.tvTitle)).getText().toString());

        // The first login used the password, so no token request was made yet.
        assertTrue(!backend.log().contains("jwt/authToken"));
        LoginActivity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        awaitStarted(nextStart, TabActivity.class);
        // The server logs the request with status 0.
        assertTrue(backend.log().contains("POST /jwt/authToken -> 0"));
    }

    @Test
    public void aForgotPasswordResultFillsTheFieldsAndAnUnknownImUserIsRegisteredThenLoggedIn() throws Exception {
        backend.newUser("later@example.com", "Lee", "secret1");
        // The account exists only on the backend; the IM user must be created during login.
        assertNull(ImServer.get().userInfo("later@example.com"));
        LoginActivity login = open(LoginActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        ((CheckBox) login.findViewById(R.id.cbCheckAgreement)).setChecked(true);
        login.clickFindPwd(null);
        Intent toForget = nextStarted(login);
        // The same extras the forgot-password screen returns.
        Intent result = new Intent().putExtra("_ACCOUNT", "later@example.com").putExtra("_PWD", "secret1");
        shadowOf(login).receiveResult(toForget, Activity.RESULT_OK, result);

        awaitStarted(login, TabActivity.class);
        assertEquals("secret1", ((EditText) login.findViewById(R.id.etPwd)).getText().toString());
        // The IM user was registered with the backend's nickname.
        assertEquals("Lee", ImServer.get().userInfo("later@example.com").getNickname());
        // The token of the first answer starts a token login beside the second password login.
        assertEquals(1, tabsStarted(login, 3));
    }

    @Test
    public void aSavedAccountIsNotClearedByATapBeforeItsFieldHasFocus() {
        UserPreferences.setAccount("kept@example.com");
        // a phone used by touch gives no field the focus on its own
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Opened through open so it is destroyed after the test.
        LoginActivity login = open(LoginActivity.class, null);
        EditText account = login.findViewById(R.id.etAccount);
        assertFalse(account.hasFocus());
        // Five pixels from the right edge, in the vertical middle of the field.
        float x = account.getWidth() - 5, y = account.getHeight() / 2f;
        account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        account.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The tap must leave the saved account in place.
        assertEquals("kept@example.com", account.getText().toString());
    }

    /** Runs the app for some seconds (its clock too) and counts the tab shells the login screen started. */
    private static int tabsStarted(Activity login, int seconds) throws InterruptedException {
        // seconds * 10 rounds of 100 ms of both looper and real time, so 3 seconds is 30 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        int count = 0;
        // Drains every started intent, counting only those for TabActivity.
        for (Intent next; (next = nextStarted(login)) != null; ) {
            if (next.getComponent().getClassName().equals(TabActivity.class.getName())) count++;
        }
        return count;
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheSavedPasswordLogsInOnceOrWaitsForInput() throws Exception {
        backend.newUser("stale@example.com", "Sam", "secret1");
        // The IM account already exists, so login needs no registration.
        ImServer.get().register("stale@example.com", "stale@example.com", "Sam");
        UserPreferences.setAgreementChecked(true);
        UserPreferences.setAccount("stale@example.com");
        UserPreferences.setPassword("secret1");
        // The stored session the server refuses.
        SessionStore.setUser("refused");
        ActivityController<LoginActivity> right = Robolectric.buildActivity(LoginActivity.class).setup();
        // The refused token is dropped and the saved password logs in once.
        assertEquals(1, tabsStarted(right.get(), 2));
        // Built without open, so destroyed here.
        right.destroy();

        SessionStore.setUser("refused");
        // The saved password is now wrong, so login must wait for input.
        UserPreferences.setPassword("changed elsewhere");
        LoginActivity wrong = open(LoginActivity.class, null);
        assertEquals(0, tabsStarted(wrong, 2));
        // One refused token in each round: it isn't sent again.
        assertEquals(2, backend.log().split("POST /jwt/authToken").length - 1);
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void theOfflineEntryReachesTheTabsWhereTheFriendTabRefusesToAddFriends() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Enters without an account.
        login.clickOfflineControl(null);
        TabActivity tabs = open(TabActivity.class, nextStarted(login));
        ((RadioButton) tabs.findViewById(R.id.rbFriend)).setChecked(true);
        // One second lets the friend tab switch take effect.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tabs.findViewById(R.id.tvAdd).performClick();
        assertEquals(app.getString(R.string.offline_no_add_friend), ShadowToast.getTextOfLatestToast());
        // Adding friends offline starts no screen.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void thePushRegistrationIdReachesTheServerForTheUser() throws Exception {
        // The saved user code tells the app whose push id to upload.
        UserPreferences.setUserCode(backend.newUser("push@example.com", "Pia", "secret1"));
        open(TabActivity.class, null);
        JPushCustomMsgService push = Robolectric.buildService(JPushCustomMsgService.class).create().get();
        // Reports a connection, which triggers sending the registration id.
        push.onConnected(app, true);
        String id = JPushInterface.getRegistrationID(app);
        // Waits until the server holds that id for the user.
        Backend.await(() -> id.equals(backend.server().pushTokenOf("push@example.com")));
    }
}
