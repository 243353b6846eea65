/*
 * Checks the profile screen, UpdateUserInfoActivity, for a user created in the backend. It covers
 * showing the stored profile, changing the sex through a dialog, and changing the nickname through
 * the shared text-editing screen. Each test stores the user code and sex in UserPreferences as a
 * login would, opens the screen and waits until the nickname fetched for that user is shown. A
 * change is then checked in the preferences, on the screen and in the user record at the backend.
 * A nickname change is also checked in the IM user info.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.ui.SetContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.UserPreferences;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /** The profile screen of a user whose login stored its code and sex, once the profile shows. */
    private static UpdateUserInfoActivity open(String userCode, String sex, String nickname) {
        // The screen starts from these preferences, so they are set before it is built.
        UserPreferences.setUserCode(userCode);
        UserPreferences.setUserSex(sex);
        UpdateUserInfoActivity activity = Robolectric.setupActivity(UpdateUserInfoActivity.class);
        TextView shown = activity.findViewById(R.id.tvNickname);
        // The nickname is loaded asynchronously; seeing it shown means the profile answer has been
        // applied.
        Backend.await(() -> nickname.equals(shown.getText().toString()));
        return activity;
    }

    private static int sexIcon(UpdateUserInfoActivity activity) {
        // Reads the resource id the drawable was created from, so the icon can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivUserHeadPic)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredProfileAndStoresASexChange() throws Exception {
        String userCode = backend.newUser("sex@example.com", "Sunny", "secret1");
        // Sets sex "1" at the server to match the stored preference. As the asserts below check,
        // "1" shows the girl icon and "0" the boy icon.
        backend.post("user/updatePersonal", "userCode", userCode, "sex", "1");
        UpdateUserInfoActivity activity = open(userCode, "1", "Sunny");
        assertEquals(R.drawable.ic_sex_girl, sexIcon(activity));

        activity.findViewById(R.id.llSex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivBoy).performClick();
        dialog.findViewById(R.id.tvConfirm).performClick();
        // The new sex is saved asynchronously; "0" in the preferences shows that the boy choice
        // was stored.
        Backend.await(() -> "0".equals(UserPreferences.getUserSex()));
        assertEquals(R.drawable.ic_sex_boy, sexIcon(activity));
        assertEquals("0", backend.storedUser(userCode).get("sex").getAsString());
    }

    @Test
    public void aNewNicknameIsStoredAndSetInIm() throws Exception {
        String email = "nick@example.com";
        String userCode = backend.newUser(email, "Old", "secret1");
        RegisterOptionalUserInfo info = new RegisterOptionalUserInfo();
        info.setNickname("Old");
        int[] imAnswers = {0};
        BasicCallback counted = new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                imAnswers[0]++;
            }
        };
        // The user is registered and logged in to IM before the screen opens, so the nickname
        // change has an IM user to update.
        JMessageClient.register(email, email, info, counted);
        JMessageClient.login(email, email, counted);
        // Both callbacks are counted, whatever their result code.
        Backend.await(() -> imAnswers[0] == 2);
        // An empty sex is passed because this test concerns only the nickname.
        UpdateUserInfoActivity activity = open(userCode, "", "Old");

        activity.findViewById(R.id.llNickname).performClick();
        // Clicking the nickname row starts the editing screen. Robolectric only records that
        // start, so the editor is built by hand from the recorded intent.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        SetContentActivity setContent = Robolectric.buildActivity(SetContentActivity.class, edit).setup().get();
        ((EditText) setContent.findViewById(R.id.etContent)).setText("New");
        setContent.findViewById(R.id.toolbarRight).performClick();
        // Hands the editor's result back to the profile screen as onActivityResult would receive
        // it.
        shadowOf(activity).receiveResult(edit, shadowOf(setContent).getResultCode(), shadowOf(setContent).getResultIntent());

        // Both the preference and the IM nickname change asynchronously, so the wait covers both.
        Backend.await(() -> "New".equals(UserPreferences.getNickname()) && "New".equals(JMessageClient.getMyInfo().getNickname()));
        assertEquals("New", backend.storedUser(userCode).get("nickName").getAsString());
    }
}
