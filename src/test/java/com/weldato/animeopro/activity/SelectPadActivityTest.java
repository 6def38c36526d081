/*
 * Robolectric tests of the pad chooser. Pads are fetched from the test server into PadManager's
 * preferences, and SelectPadActivity lists them sorted by name regardless of case, filters them as
 * the search text changes, and opens a family post for the tapped pad. The helpers fetch pads by
 * starting HomeActivity, read the row names through the adapter and find the search field by
 * walking the view tree. A further test checks that pad images load through Picasso from the
 * server and that a row without one shows an avatar.
 */
package com.weldato.animeopro.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.weldato.animeopro.AppHarness;
import com.weldato.animeopro.PadManager;
import com.weldato.animeopro.R;
import com.weldato.animeopro.api.response.PadResponse;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPadActivityTest {

    @Rule
    public final AppHarness.ServerRule server = new AppHarness.ServerRule();

    @Before
    public void setUp() {
        // The valid password lets the pad fetches reach the test server.
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        // The phone creates the manifest's providers; Robolectric leaves that to its host.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Home fetches the pads on its first start, as after a log in. */
    private static void fetchPadsFromHome() throws InterruptedException {
        // Starting HomeActivity triggers the fetch; the wait ends once any pad is written to
        // PadManager's preferences, which SelectPadActivity reads.
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppHarness.waitUntil(() -> PadManager.getPadPreferences(RuntimeEnvironment.getApplication()).getAll().size() > 0);
    }

    private static List<String> names(ListView list) {
        // getView with a null convertView inflates a fresh row each time, so the names follow the
        // adapter's current, possibly filtered, order.
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.padName)).getText().toString());
        }
        return names;
    }

    private static EditText findEditText(View view) {
        // Depth-first, returning the first EditText met, so the search field must come before any
        // other EditText in the tree.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fetchedPadsAreSortedSearchedAndOpenAFamilyPost() throws Exception {
        fetchPadsFromHome();
        SelectPadActivity activity = Robolectric.buildActivity(SelectPadActivity.class).setup().get();
        // Lets posted main-thread work fill the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.padListView);
        // Case is ignored in the order: B, d, M.
        assertEquals(List.of("Famille Bernard", "famille durand", "famille Martin"), names(list));

        // Searching from the decor view also covers views outside the content layout, such as a
        // field in the app bar.
        EditText search = findEditText(activity.getWindow().getDecorView());
        // Matching ignores case and looks inside the name: "ILLE D" is found in "famille durand"
        // only, while Bernard and Martin give "ille b" and "ille m".
        search.setText("ILLE D");
        // Filter results arrive asynchronously, hence the polls on the count.
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("famille durand"), names(list));
        // Empty text brings back all three pads.
        search.setText("");
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 3);
        search.setText("MAR");
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("famille Martin"), names(list));

        // Martin is the only row after the "MAR" filter; his pad id is 12 and the post type is the
        // family one.
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PostActivity.EXTRA_TYPE_POST_FAMILLE, next.getStringExtra(PostActivity.EXTRA_TYPE_POST));
        assertEquals(12, next.getIntExtra(PostActivity.EXTRA_PAD_ID, -1));
    }

    @Test
    public void withNoStoredListTheListIsEmptyUntilPadsAreStoredThenSorted() throws Exception {
        // With no pads stored, the list starts empty; updatePadList then fetches them and the open
        // list must refresh itself, already sorted.
        ActivityController<SelectPadActivity> controller = Robolectric.buildActivity(SelectPadActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.padListView);
        assertEquals(0, list.getAdapter().getCount());

        PadManager.updatePadList(controller.get());
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Famille Bernard", "famille durand", "famille Martin"), names(list));
    }

    @Test
    public void padImageComesFromTheServerElseTheAvatar() throws Exception {
        fetchPadsFromHome();
        SelectPadActivity activity = Robolectric.buildActivity(SelectPadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.padListView);

        // Index 2 is Martin in sorted order; dropping his image from Picasso's cache forces a
        // server load, so it is still in flight when his row is recycled.
        Picasso.get().invalidate(((PadResponse) list.getAdapter().getItem(2)).getImage());
        // A row still loading Martin's image is recycled for Bernard, who has none.
        View recycled = list.getAdapter().getView(2, null, list);
        ImageView bernard = list.getAdapter().getView(0, recycled, list).findViewById(R.id.padImage);
        // Martin's server image is 64 pixels wide, while Bernard's 120-wide bitmap is the avatar;
        // the late Martin load must not land on the recycled row now showing Bernard.
        ImageView martin = list.getAdapter().getView(2, null, list).findViewById(R.id.padImage);
        AppHarness.waitUntil(() -> martin.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) martin.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(120, ((BitmapDrawable) bernard.getDrawable()).getBitmap().getWidth());
        // Loading pad images must send no post.
        assertTrue(server.posts().isEmpty());
    }
}
