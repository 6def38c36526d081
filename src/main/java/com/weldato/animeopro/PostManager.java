package com.weldato.animeopro;

import android.content.Context;

import com.weldato.animeopro.asyncTasks.PostSynchroAsyncTask;
import com.weldato.animeopro.events.PostDataBaseEvent;
import com.weldato.animeopro.events.PostSend;
import com.weldato.animeopro.models.SavePost;
import com.weldato.animeopro.post.Post;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps posts in the local database until the server has them.
 */
public class PostManager {

    public static List<Post> getSavedPosts() {
        List<Post> posts = new ArrayList<>();
        for (SavePost savePost : SavePost.all()) {
            Post post;
            switch (savePost.getPostType()) {
                case POST_ETAB:
                    post = new PostEtablissement(savePost.getText(), savePost.getPicturePath(), savePost.getTimestamp());
                    break;
                case POST_FAMILY:
                    post = new PostFamille(savePost.getText(), savePost.getPicturePath(), savePost.getTimestamp(), savePost.getPadId());
                    break;
                default:
                    continue;
            }
            post.setId(savePost.getPostId());
            posts.add(post);
        }
        return posts;
    }

    public static void savePost(Post post) {
        SavePost.createOrUpdatePost(post);
        EventBus.getDefault().post(new PostDataBaseEvent());
    }

    public static void removeFromDb(Post post) {
        SavePost.deletePost(post.getId());
        EventBus.getDefault().post(new PostDataBaseEvent());
        EventBus.getDefault().post(new PostSend());
    }

    public static void trySendPost(Context context, Post post) {
        savePost(post);
        syncSavedPosts(context);
    }

    /** Each call queues its own run, so a post saved just before is sent by it. */
    public static void syncSavedPosts(Context context) {
        if (Utils.isNetworkAvailable(context)) {
            new PostSynchroAsyncTask().execute();
        }
    }
}
