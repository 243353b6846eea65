/*
 * Robolectric checks of the first screens the app shows. One test confirms that MyApp is the
 * running application. Others confirm that the agreement, about-us, user-explain and help screens
 * show their texts in the default and Chinese resources, and that SetContentActivity refuses blank
 * input and returns trimmed text. Each test builds its activity through Robolectric and reads
 * views through the shared text helper.
 */
package com.belnofen.tais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.tais.ui.AgreementActivity;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.sidebar.AboutUsActivity;
import com.belnofen.tais.ui.sidebar.HelpActivity;
import com.belnofen.tais.ui.sidebar.UserExplainTxtActivity;
import com.briravio.guoguo.babylib.ui.SetContentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {

    /**
     * Casts the found view to TextView, so it throws if the id names another kind of view or is
     * absent from the layout; an EditText also passes because it extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartsAsMyApp() {
        // Identity, not equality: the static MyApp.instance must be the very Application object
        // Robolectric created for the test.
        assertSame(RuntimeEnvironment.getApplication(), MyApp.instance);
    }

    @Test
    public void agreementShowsTheTextOfTheLanguage() {
        Activity activity = Robolectric.setupActivity(AgreementActivity.class);
        // No qualifiers are configured here, so the default resources apply and the English title
        // and agreement wording are expected.
        assertEquals("Privacy agreement", text(activity, R.id.tvTitle));
        assertTrue(text(activity, R.id.tvAgreement).contains("Bluetooth and location permissions"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aboutUsShowsTheChineseTextInChinese() {
        Activity activity = Robolectric.setupActivity(AboutUsActivity.class);
        // The zh qualifier selects the Chinese resources, and the content must begin with the same
        // title line followed by a newline.
        assertEquals("关于我们", text(activity, R.id.tvTitle));
        assertTrue(text(activity, R.id.tvContent).startsWith("关于我们\n"));
    }

    @Test
    public void userExplainAndHelpShowTheirTexts() {
        Activity explain = Robolectric.setupActivity(UserExplainTxtActivity.class);
        assertTrue(text(explain, R.id.tvAUserExplain).contains("pairing screen"));
        Activity help = Robolectric.setupActivity(HelpActivity.class);
        assertEquals("Help", text(help, R.id.tvTitle));
        assertEquals("Submit", text(help, R.id.toolbarRight));
    }

    @Test
    public void setContentReturnsTheTextAndRefusesAnEmptyOne() {
        // Title, label and starting content fill the screen, while the position 2 is only carried
        // through and must come back unchanged in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetContentActivity.class)
                .putExtra("_TITLE", "Rename").putExtra("_LABEL", "Name").putExtra("_CONTENT", "old")
                .putExtra("_HANDLE_POSITION", 2);
        SetContentActivity activity = Robolectric.buildActivity(SetContentActivity.class, intent).setup().get();
        assertEquals("Rename", text(activity, R.id.tvTitle));
        EditText content = activity.findViewById(R.id.etContent);
        assertEquals("old", content.getText().toString());

        // Two spaces count as empty, so the input is judged after trimming; the activity stays
        // open and only the toast appears.
        content.setText("  ");
        activity.findViewById(R.id.toolbarRight).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("The content must not be empty", ShadowToast.getTextOfLatestToast());

        // Runs the work posted by the first click and moves the main looper clock a full second
        // ahead before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        content.setText(" new name ");
        activity.findViewById(R.id.toolbarRight).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // " new name " comes back trimmed to "new name", together with RESULT_OK and the untouched
        // position 2.
        assertEquals("new name", shadowOf(activity).getResultIntent().getStringExtra("_CONTENT"));
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("_HANDLE_POSITION", -1));
    }
}
