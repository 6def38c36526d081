package com.weldato.animeopro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.weldato.animeopro.AppHarness;
import com.weldato.animeopro.PostManager;
import com.weldato.animeopro.R;
import com.weldato.animeopro.utils.UtilsTimeKt;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Rule
    public final AppHarness.ServerRule server = new AppHarness.ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        AppHarness.storeCredentials(AppHarness.PASSWORD);
    }

    static PostActivity open(String type, int padId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra(PostActivity.EXTRA_TYPE_POST, type).putExtra(PostActivity.EXTRA_PAD_ID, padId);
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void write(PostActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.text)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.action_confirm);
    }

    @Test
    public void establishmentPostReachesTheServerAndHomeConfirms() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        PostActivity activity = open(PostActivity.EXTRA_TYPE_POST_ETAB, -1);
        String sentAt = UtilsTimeKt.dateToDateTimeWS(new Date(System.currentTimeMillis()));
        write(activity, "Sortie au parc demain");

        assertTrue(activity.isFinishing());
        AppHarness.waitUntil(() -> server.posts().size() == 1 && PostManager.getSavedPosts().isEmpty());
        StubServer.ReceivedPost post = server.posts().get(0);
        assertEquals("Sortie au parc demain", post.text);
        assertNull(post.padId);
        assertEquals(sentAt, post.createdAt);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.new_message_success), message.getText().toString());
        home.destroy();
    }

    @Test
    public void familyPostReachesThePadAndGoesHome() throws Exception {
        PostActivity activity = open(PostActivity.EXTRA_TYPE_POST_FAMILLE, 12);
        write(activity, "Bonne nuit");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        AppHarness.waitUntil(() -> server.posts().size() == 1);
        assertEquals(Integer.valueOf(12), server.posts().get(0).padId);
        assertEquals("Bonne nuit", server.posts().get(0).text);
    }

    @Test
    public void blankMessageIsRefused() throws Exception {
        PostActivity activity = open(PostActivity.EXTRA_TYPE_POST_ETAB, -1);
        write(activity, "  \n ");

        AppHarness.waitForToast(R.string.new_message_missing_message);
        assertFalse(activity.isFinishing());
        AppHarness.waitForSyncs();
        assertTrue(PostManager.getSavedPosts().isEmpty());
        assertTrue(server.posts().isEmpty());
    }

    @Test
    public void refusedOrUnreachablePostsWaitOnHomeAndGoWhenTheNetworkComesBack() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView waiting = home.get().findViewById(R.id.numberSavedEtabPost);
        write(open(PostActivity.EXTRA_TYPE_POST_FAMILLE, 999), "Pad inconnu");
        AppHarness.waitForSyncs();
        server.stop();
        write(open(PostActivity.EXTRA_TYPE_POST_ETAB, -1), "Serveur absent");
        AppHarness.waitForSyncs();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PostManager.getSavedPosts().size());
        assertEquals(context.getResources().getQuantityString(R.plurals.home_waiting_message_structure, 1, 1),
                waiting.getText().toString());

        server.start();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.waitUntil(() -> server.posts().size() == 1);
        AppHarness.waitForSyncs();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Serveur absent", server.posts().get(0).text);
        assertEquals(1, PostManager.getSavedPosts().size());
        assertEquals(context.getString(R.string.home_waiting_message_structure_no), waiting.getText().toString());
        home.destroy();
    }

    @Test
    public void backAsksBeforeLeavingADraftOnly() {
        PostActivity empty = open(PostActivity.EXTRA_TYPE_POST_ETAB, -1);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        PostActivity draft = open(PostActivity.EXTRA_TYPE_POST_ETAB, -1);
        ((EditText) draft.findViewById(R.id.text)).setText("Brouillon");
        draft.onBackPressed();
        assertFalse(draft.isFinishing());
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(draft.isFinishing());
    }
}
