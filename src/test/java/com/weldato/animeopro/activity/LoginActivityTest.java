package com.weldato.animeopro.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dd.processbutton.iml.ActionProcessButton;
import com.weldato.animeopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void freshInstallShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.editText_firstname).isShown());
        assertTrue(activity.findViewById(R.id.editText_name).isShown());
        View button = activity.findViewById(R.id.btn_connexion);
        assertTrue(button instanceof ActionProcessButton && button.isShown());
        assertTrue(activity.findViewById(R.id.textViewForgetPswd).isShown());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNull(next);
    }
}
