package com.weldato.animeopro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;
import com.weldato.animeopro.AppHarness;
import com.weldato.animeopro.R;
import com.weldato.animeopro.SharePreferencesManager;
import com.weldato.animeopro.api.WSSEToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final AppHarness.ServerRule server = new AppHarness.ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the forgotten-password dialog, types the e-mail and sends it; returns the dialog. */
    private static Dialog askReset(LoginActivity activity, String email) {
        activity.findViewById(R.id.textViewForgetPswd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_editText)).setText(email);
        dialog.findViewById(R.id.btn_send_email).performClick();
        return dialog;
    }

    private static void submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editText_firstname)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_name)).setText(password);
        activity.findViewById(R.id.btn_connexion).performClick();
    }

    @Test
    public void freshInstallShowsTheLoginForm() {
        LoginActivity activity = open();

        assertTrue(activity.findViewById(R.id.editText_firstname).isShown());
        assertTrue(activity.findViewById(R.id.editText_name).isShown());
        View button = activity.findViewById(R.id.btn_connexion);
        assertTrue(button instanceof ActionProcessButton && button.isShown());
        assertTrue(activity.findViewById(R.id.textViewForgetPswd).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logInStoresTheSaltedHashAndOpensHome() throws Exception {
        LoginActivity activity = open();
        submit(activity, AppHarness.USER, AppHarness.PASSWORD);

        AppHarness.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppHarness.USER, SharePreferencesManager.getUsername(context));
        assertEquals(WSSEToken.hashPassword(AppHarness.SALT, AppHarness.PASSWORD),
                SharePreferencesManager.getPassword(context));
    }

    @Test
    public void malformedEmailAndEmptyPasswordAreRefused() throws Exception {
        LoginActivity activity = open();
        submit(activity, "marie.martin@", AppHarness.PASSWORD);
        AppHarness.waitForToast(R.string.authentication_bad_email_format);

        submit(activity, AppHarness.USER, "");
        AppHarness.waitForToast(R.string.generic_error_required_fields);
        assertTrue(activity.findViewById(R.id.btn_connexion).isEnabled());
        assertEquals("", SharePreferencesManager.getUsername(context));
    }

    @Test
    public void noNetworkOrUnknownUserGivesTheButtonBack() throws Exception {
        LoginActivity activity = open();
        View button = activity.findViewById(R.id.btn_connexion);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(activity, AppHarness.USER, AppHarness.PASSWORD);
        AppHarness.waitForToast(R.string.internet_msg);
        assertTrue(button.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        submit(activity, "nobody@example.com", AppHarness.PASSWORD);
        assertTrue(!button.isEnabled());
        AppHarness.waitUntil(button::isEnabled);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SharePreferencesManager.getUsername(context));
    }

    @Test
    public void aRotatedFormIsTheOnlyOneAndGetsItsButtonBack() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());

        submit(controller.get(), "nobody@example.com", AppHarness.PASSWORD);
        AppHarness.waitUntil(controller.get().findViewById(R.id.btn_connexion)::isEnabled);
    }

    @Test
    public void storedCredentialsSkipTheForm() {
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        LoginActivity activity = open();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AUTO", false));
        assertNull(activity.findViewById(R.id.btn_connexion));
    }

    @Test
    public void forgottenPasswordShowsTheAnswerOfEachCase() throws Exception {
        LoginActivity activity = open();
        Dialog dialog = askReset(activity, "not-an-email");
        AppHarness.waitForToast(R.string.authentication_bad_email_format);
        assertTrue(dialog.isShowing());

        String[][] cases = {
                {AppHarness.USER, String.valueOf(R.string.authentication_reset_password_msg)},
                {AppHarness.USER, String.valueOf(R.string.authentication_reset_password_already_email)},
                {"nobody@example.com", String.valueOf(R.string.authentication_email_error)}};
        for (String[] each : cases) {
            ShadowToast.reset();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!askReset(activity, each[0]).isShowing());
            AppHarness.waitForToast(Integer.parseInt(each[1]));
        }
    }

    @Test
    public void resetAnswerArrivingAfterTheScreenIsLeftIsStillShown() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        askReset(controller.get(), AppHarness.USER);
        controller.pause().stop().destroy();
        AppHarness.waitForToast(R.string.authentication_reset_password_msg);
    }
}
