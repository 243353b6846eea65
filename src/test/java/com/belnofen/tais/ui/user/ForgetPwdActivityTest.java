/*
 * Resets a forgotten password against a Backend rule: a user is registered, ForgetPwdActivity is
 * opened with the account as an extra, a code is requested and read from the server's log, a wrong
 * code gets a toast and leaves the screen open, and the right code finishes it with RESULT_OK. The
 * new password is confirmed by a real login.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.tais.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    private static final String EMAIL = "forgot@example.com";

    @Rule
    public final Backend backend = new Backend();

    /**
     * Fills in the code and a new password, then presses reset; the answer arrives on another
     * thread.
     */
    private static void reset(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.etCheckCode)).setText(code);
        ((EditText) activity.findViewById(R.id.etPwd)).setText("newpass1");
        activity.findViewById(R.id.btnResetPwd).performClick();
    }

    @Test
    public void resetsThePasswordWithTheMailedCodeOnly() throws Exception {
        backend.newUser(EMAIL, "Forgot", "oldpass1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class).putExtra("_ACCOUNT", EMAIL);
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();

        TextView getCode = activity.findViewById(R.id.tvGetCheckCode);
        getCode.performClick();
        // The button disables once the request is sent; only then is the code read from the log.
        Backend.await(() -> !getCode.isEnabled());
        String code = backend.lastCode(EMAIL);

        // Only the first digit changes, for example 123456 becomes 923456 and 912345 becomes
        // 012345, so it never equals the code.
        String wrongCode = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        reset(activity, wrongCode);
        Backend.await(() -> "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        reset(activity, code);
        Backend.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Code 0 is a successful login with the new password.
        assertEquals(0, LoginPresenterTest.login(EMAIL, "newpass1").Code);
    }
}
