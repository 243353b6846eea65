/*
 * Exercises the side menu of a logged-in user (update check, cache clearing, logout and account
 * removal) and the language screen. Each menu test first logs in the way the login screen does: it
 * gets a server token from the backend, stores the user's fields in UserPreferences, and registers
 * and logs in to IM, and only then builds the menu activity. Results are read from the activity
 * started next, from toasts, preferences and SessionStore, and from direct backend calls. The
 * language test swaps in a Process shadow so that killing the process surfaces as an exception the
 * test can catch. The @After hook resets the language singleton and the default locale.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.sidebar.LangSettingActivity;
import com.belnofen.tais.ui.tab.LeftMenuActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.AppUtils;
import app.UserPreferences;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;
import util.LangPreferences;
import util.SessionStore;

/** The side menu (LeftMenuActivity) of a logged-in user, and the language screen. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /** Killing the own process ends the app there, as on a device: System.exit after it is not reached. */
    @Implements(Process.class)
    public static class EndingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Throwing stops the caller at the kill, so code the app runs after killProcess is
            // skipped and the exception escapes the looper into the test.
            throw new ProcessEnded();
        }
    }

    /**
     * Unchecked, so it can leave killProcess and the looper without being declared.
     */
    static class ProcessEnded extends RuntimeException {
    }

    @Rule
    public final Backend backend = new Backend();
    /**
     * Captured when JUnit creates the instance for a test, that is, before the test can change the
     * locale.
     */
    private final Locale locale = Locale.getDefault();
    private String userCode;

    @After
    public void forgetLanguage() {
        // the choice is kept per process (the next test gets a new application)
        ReflectionHelpers.setStaticField(LangPreferences.class, "instance", null);
        Locale.setDefault(locale);
    }

    /** The menu after a login as the login screen stores it: server token and user, then IM login. */
    private LeftMenuActivity loggedIn(String email) throws Exception {
        userCode = backend.newUser(email, "Mia", "secret1");
        // The token is fetched straight from the backend rather than through the login screen,
        // then handed to AppUtils.onLogin as the screen would hand it.
        AppUtils.onLogin(backend.post("jwt/auth", "userEmail", email, "passWord", "secret1")
                .getAsJsonObject("data").get("token").getAsString());
        // Cleared first so that no field from an earlier login survives; the setters that follow
        // mirror what a login stores.
        UserPreferences.clearAll();
        UserPreferences.setUserCode(userCode);
        UserPreferences.setNickname("Mia");
        UserPreferences.setUserSex("1");
        UserPreferences.setAccount(email);
        UserPreferences.setPassword("secret1");
        // A one-element array is used because the anonymous callback cannot change a local
        // variable. Answers are counted whatever their code, so a refused register still counts.
        int[] imAnswers = {0};
        BasicCallback counted = new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                imAnswers[0]++;
            }
        };
        RegisterOptionalUserInfo info = new RegisterOptionalUserInfo();
        info.setNickname("Mia");
        // The e-mail serves as both the IM user name and the IM password.
        JMessageClient.register(email, email, info, counted);
        JMessageClient.login(email, email, counted);
        // Both callbacks must have run and the IM login must be in effect before the menu is
        // built, because the logout tests later expect getMyInfo to be cleared.
        Backend.await(() -> imAnswers[0] == 2 && JMessageClient.getMyInfo() != null);
        // The activity is set up last, after the preferences it shows are in place. Its header
        // reads them as nickname, line break, account.
        return Robolectric.setupActivity(LeftMenuActivity.class);
    }

    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = {null};
        // getNextStartedActivity consumes the recorded start, so the array keeps the one that
        // ended the wait. Starts may come from asynchronous work, hence the polling.
        Backend.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The app is left for its start (the launcher activity, on a new task) with no session. */
    private static void assertLoggedOut() {
        Intent start = nextStarted();
        assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Tests a single bit rather than equality, so other flags may be set alongside it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(JMessageClient.getMyInfo());
        // An empty token means SessionStore holds no session.
        assertEquals("", SessionStore.getToken());
    }

    @Test
    public void aNewerVersionAtTheServerOpensTheStorePage() throws Exception {
        LeftMenuActivity menu = loggedIn("version@example.com");
        assertEquals("Mia\nversion@example.com", ((TextView) menu.findViewById(R.id.tvNicknameAndAccount)).getText().toString());
        // Publishes version 2 for this package, which the update check is expected to treat as
        // newer than the running app.
        backend.publishVersion("com.belnofen.tais", 2);

        menu.findViewById(R.id.tvUpdate).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.belnofen.tais", store.getDataString());
        assertEquals("A new version is available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        LeftMenuActivity menu = loggedIn("cache@example.com");
        File image = new File(menu.getCacheDir(), "cache_image/1.png");
        // The mkdirs result is asserted because mkdirs returns false when the directory already
        // exists, so the test starts from a fresh cache_image folder.
        assertTrue(image.getParentFile().mkdirs());
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        menu.findViewById(R.id.tvClearCache).performClick();
        Backend.await(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(image.exists());
        // Clearing removes the files but keeps the directory itself.
        assertTrue(image.getParentFile().isDirectory());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loggedIn("logout@example.com").findViewById(R.id.tvLogout).performClick();
        assertLoggedOut();
        // Unlike log-off, logout keeps the stored account.
        assertEquals("logout@example.com", UserPreferences.getAccount());
    }

    @Test
    public void logOffRemovesTheAccountAtTheServer() throws Exception {
        loggedIn("logoff@example.com").findViewById(R.id.tvLogoff).performClick();
        // Log-off asks for confirmation in a dialog, and the click on its Ids.r view lets the
        // removal go on.
        ShadowDialog.getLatestDialog().findViewById(com.briravio.guoguo.babylib.res.Ids.r).performClick();
        assertLoggedOut();
        assertEquals("", UserPreferences.getUserCode());
        assertEquals("", UserPreferences.getAccount());
        // The user record is gone (404) and its credentials no longer log in (401).
        assertEquals(404, backend.post("user/onePersonal", "userCode", userCode).get("status").getAsInt());
        assertEquals(401, backend.post("jwt/auth", "userEmail", "logoff@example.com", "passWord", "secret1").get("status").getAsInt());
    }

    @Test
    @Config(shadows = EndingProcess.class)
    public void portugueseRestartsTheAppInPortuguese() {
        LangSettingActivity lang = Robolectric.setupActivity(LangSettingActivity.class);
        // English is the marked language before the change.
        assertEquals(View.VISIBLE, lang.findViewById(R.id.ivLangEn).getVisibility());
        ((View) lang.findViewById(R.id.ivLangPt).getParent()).performClick();
        try {
            // Runs what the click posted for half a second. The restart is expected to kill the
            // process within that time, which surfaces here as ProcessEnded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            fail("the process goes on");
        } catch (ProcessEnded expected) {
        }
        // The relaunch starts a new task with everything before it cleared.
        assertTrue((nextStarted().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A fresh activity plays the part of the app after the restart. It reads the stored
        // choice, so its title is in Portuguese and the Portuguese mark is shown.
        LangSettingActivity restarted = Robolectric.setupActivity(LangSettingActivity.class);
        assertEquals("Idioma", ((TextView) restarted.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.ivLangPt).getVisibility());
    }
}
