package com.weldato.animeopro.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldato.animeopro.AppHarness;
import com.weldato.animeopro.PostManager;
import com.weldato.animeopro.R;
import com.weldato.animeopro.SharePreferencesManager;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private HomeActivity openOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void waitingPostsAreCountedPerTypeAndListedOldestFirst() throws Exception {
        HomeActivity activity = openOffline();
        assertEquals(context.getString(R.string.home_waiting_message_structure_no), text(activity, R.id.numberSavedEtabPost));
        assertEquals(context.getString(R.string.home_waiting_message_family_no), text(activity, R.id.numberSavedFamillePost));

        PostManager.savePost(new PostEtablissement("deuxième", null, 2000));
        PostManager.savePost(new PostFamille("troisième", "/photo.jpg", 3000, 12));
        PostManager.savePost(new PostEtablissement("premier", null, 1000));
        AppHarness.waitUntil(() -> ((ListView) activity.findViewById(R.id.savedPostList)).getAdapter().getCount() == 3);

        assertEquals("2 messages à l'établissement en attente", text(activity, R.id.numberSavedEtabPost));
        assertEquals("1 message aux familles en attente", text(activity, R.id.numberSavedFamillePost));
        ListView list = activity.findViewById(R.id.savedPostList);
        String[] messages = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            messages[i] = ((TextView) row.findViewById(R.id.message)).getText().toString();
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.pictoCamera).getVisibility());
            assertEquals(context.getString(i == 2 ? R.string.home_new_message_family : R.string.home_new_message_structure),
                    ((TextView) row.findViewById(R.id.postType)).getText().toString());
        }
        assertEquals(Arrays.asList("premier", "deuxième", "troisième"), Arrays.asList(messages));

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        AppHarness.waitForToast(R.string.internet_msg);
        assertEquals(3, PostManager.getSavedPosts().size());
    }

    @Test
    public void permissionsAreAskedAndLogoutOpensTheLoginScreen() {
        HomeActivity activity = openOffline();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SharePreferencesManager.getUsername(context));
        Intent next = shadowOf(context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
