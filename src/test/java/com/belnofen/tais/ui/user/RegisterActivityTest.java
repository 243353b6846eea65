/*
 * Registers a user through RegisterActivity and checks the outcome both for a new e-mail and for
 * one that is already taken. The e-mail arrives as the "_ACCOUNT" extra, the name and password are
 * typed in, and the register button is clicked. On success the activity finishes with the account
 * and password in its result. A repeated e-mail instead shows a toast and keeps the screen open.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belnofen.tais.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private static RegisterActivity register(String email) {
        // The e-mail is not typed: the activity takes it from the starting intent's "_ACCOUNT"
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("_ACCOUNT", email);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText("Reggie");
        ((EditText) activity.findViewById(R.id.etPwd)).setText("secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        return activity;
    }

    @Test
    public void registersANewUserAndRefusesTheSameEmailAgain() {
        RegisterActivity first = register("reggie@example.com");
        // The registration answer arrives asynchronously, and the activity finishing is the
        // success signal.
        Backend.await(first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals("reggie@example.com", shadowOf(first).getResultIntent().getStringExtra("_ACCOUNT"));
        assertEquals("secret1", shadowOf(first).getResultIntent().getStringExtra("_PWD"));

        RegisterActivity again = register("reggie@example.com");
        // The second attempt uses the same e-mail, so the test waits for the refusal as a toast
        // rather than a finish.
        Backend.await(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
