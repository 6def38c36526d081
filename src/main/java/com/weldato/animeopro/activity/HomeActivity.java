/*
 * Home screen that shows the posts still waiting to be sent, with a separate count for structure
 * and family posts, and buttons to write a new post of either kind. onCreate loads the saved posts
 * from PostManager into a PostAdapter, starts a sync and, on a fresh start, a pad list refresh.
 * The list and counts are reloaded from PostManager on each onResume and on each
 * PostDataBaseEvent, while a connectivity receiver and the sync menu item start new syncs.
 * EventBus is registered in onResume and released with the receiver in onDestroy.
 */
package com.weldato.animeopro.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.weldato.animeopro.PadManager;
import com.weldato.animeopro.PostManager;
import com.weldato.animeopro.R;
import com.weldato.animeopro.Utils;
import com.weldato.animeopro.adapter.PostAdapter;
import com.weldato.animeopro.events.PostDataBaseEvent;
import com.weldato.animeopro.events.PostSend;
import com.weldato.animeopro.post.Post;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends Utils {
    /**
     * Created once in onCreate; onResume and the PostDataBaseEvent handler hand it fresh post
     * lists instead of building a new adapter.
     */
    private PostAdapter adapter;

    /**
     * Counts posts by subclass, so a post that is neither PostEtablissement nor PostFamille adds
     * to neither count. A zero count uses its own no-post string; otherwise the count is both the
     * plural quantity and the format argument, so 3 family posts gives
     * getQuantityString(home_waiting_message_family, 3, 3).
     */
    private void updateNbWaitingPosts(List<Post> posts) {
        int nbPostEtablissement = 0;
        int nbPostFamily = 0;
        for (Post post : posts) {
            if (post instanceof PostEtablissement) {
                nbPostEtablissement++;
            }
            if (post instanceof PostFamille) {
                nbPostFamily++;
            }
        }
        nbWaitingPostsStructure.setText(nbPostEtablissement == 0 ? getString(R.string.home_waiting_message_structure_no) : getResources().getQuantityString(R.plurals.home_waiting_message_structure, nbPostEtablissement, nbPostEtablissement));
        nbWaitingPostsFamily.setText(nbPostFamily == 0 ? getString(R.string.home_waiting_message_family_no) : getResources().getQuantityString(R.plurals.home_waiting_message_family, nbPostFamily, nbPostFamily));
    }

    private TextView nbWaitingPostsStructure;
    private TextView nbWaitingPostsFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Both callbacks are empty, so granting or denying storage and camera access changes
        // nothing on this screen.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedCloseButtonText(R.string.generic_cancel)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();

        // Structure posts open the compose screen directly; family posts go through pad selection
        // first.
        findViewById(R.id.postEtabButton).setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, PostActivity.class);
            intent.putExtra(PostActivity.EXTRA_TYPE_POST, PostActivity.EXTRA_TYPE_POST_ETAB);
            startActivity(intent);
        });

        findViewById(R.id.postFamilleButton).setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, SelectPadActivity.class);
            startActivity(intent);
        });

        nbWaitingPostsStructure = findViewById(R.id.numberSavedEtabPost);
        nbWaitingPostsFamily = findViewById(R.id.numberSavedFamillePost);

        // The same list feeds both the counters and the adapter, so they start in step.
        List<Post> posts = PostManager.getSavedPosts();
        updateNbWaitingPosts(posts);

        adapter = new PostAdapter(this, posts);
        ListView listView = findViewById(R.id.savedPostList);
        listView.setAdapter(adapter);

        // Only on a fresh start; after a recreation such as a rotation the pad list is not fetched
        // again.
        if (savedInstanceState == null) {
            PadManager.updatePadList(this);
        }

        PostManager.syncSavedPosts(this);

        // The receiver field is initialised with the instance, before onCreate runs, so it is
        // already set here; onDestroy unregisters it.
        IntentFilter intf = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, intf);

    }

    // *********************** onCreateOptionsMenu *********************** //


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // **************** onDestroy ****************** //

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkStateReceiver);
        // Registration happens only in onResume, so the check covers an activity destroyed without
        // having been resumed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each connectivity change syncs the saved posts, but only when isNetworkAvailable reports a
     * network.
     */
    final private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (isNetworkAvailable(HomeActivity.this)) {
                PostManager.syncSavedPosts(HomeActivity.this);
            }
        }
    };

    /**
     * Reads the posts back from PostManager rather than from the event, and switches to the UI
     * thread because the event may be posted from another thread.
     */
    @Subscribe
    public void onEvent(PostDataBaseEvent event) {
        if (adapter != null) {
            runOnUiThread(() -> {
                List<Post> posts = PostManager.getSavedPosts();
                updateNbWaitingPosts(posts);
                adapter.setPosts(posts);
                adapter.notifyDataSetChanged();
            });
        }
    }

    // *********** onOptionsItemSelected ***************** //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sync:
                // Online, the item syncs both the saved posts and the pad list; offline it only
                // shows the internet message.
                if (Utils.isNetworkAvailable(this)) {
                    PostManager.syncSavedPosts(this);
                    PadManager.updatePadList(this);
                }
                else {
                    Toast.makeText(HomeActivity.this, R.string.internet_msg, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_logout:
                Utils.disconnectAndLaunchConnectActivity(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume shows posts saved while the compose screen was open; adapter
        // is non-null here because onCreate set it.
        List<Post> posts = PostManager.getSavedPosts();
        updateNbWaitingPosts(posts);
        adapter.setPosts(posts);
        adapter.notifyDataSetChanged();
        // The guard keeps a later resume from registering the activity a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Shows the success dialog for a sent post on the UI thread; its OK button only dismisses it.
     */
    @Subscribe
    public void onEvent(PostSend event){
        if (adapter != null) {
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.new_message_success));
                builder.setPositiveButton(R.string.generic_ok, (dialog, id) -> dialog.cancel())
                        .show();
            });
        }
    }
}
