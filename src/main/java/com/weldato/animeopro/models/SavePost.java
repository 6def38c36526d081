/*
 * Keeps a local copy of posts in the SavePost table through ActiveAndroid, keyed by the post_id
 * string. createOrUpdatePost looks up an existing row with getPostWithId, copies the Post's text,
 * picture path and timestamp onto it, tags it by subclass and saves it. all reads every row and
 * deletePost removes rows by post_id. Most setters are private, so rows get their values only
 * through createOrUpdatePost, apart from setText.
 */
package com.weldato.animeopro.models;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.weldato.animeopro.Enum.POST_TYPE;
import com.weldato.animeopro.post.Post;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;

import java.util.ArrayList;
import java.util.List;

@Table(name = "SavePost")
public class SavePost extends Model {

    @Column(name = "create_at")
    private long timestamp;

    @Column(name = "text")
    private String text;

    @Column(name = "pad_id")
    private int padId;

    @Column(name = "url_picture")
    private String picturePath;

    @Column(name = "type")
    private POST_TYPE postType;

    @Column(name = "post_id")
    private String postId;

    public static List<SavePost> all() {
        // Callers always receive a list: a null or empty query result becomes a new ArrayList.
        List<SavePost> posts = new Select().from(SavePost.class).execute();
        if (posts == null || posts.isEmpty()) {
            posts = new ArrayList<>();
        }
        return posts;
    }

    public static void createOrUpdatePost(Post post) {
        if (post == null || TextUtils.isEmpty(post.getId())) {
            return;
        }

        // Reusing the row found for this id makes a second save of the same post update that row
        // instead of adding a duplicate.
        SavePost savePost = getPostWithId(post.getId());
        if (savePost == null) {
            savePost = new SavePost();
            savePost.setPostId(post.getId());
        }
        savePost.setPicturePath(post.getPicturePath());
        savePost.setText(post.getText());
        savePost.setTimestamp(post.getTimestamp());
        if (post instanceof PostEtablissement) {
            savePost.setPostType(POST_TYPE.POST_ETAB);
        } else if (post instanceof PostFamille) {
            savePost.setPostType(POST_TYPE.POST_FAMILY);
            // Only family posts carry a pad id; an establishment post leaves padId at its current
            // value, which is 0 for a new row.
            savePost.setPadId(((PostFamille) post).getPadId());
        } else {
            return;
        }
        savePost.save();
    }

    public static void deletePost(String postId) {
        if (!TextUtils.isEmpty(postId)) {
            // Removes every row with this post_id; a null or empty id is ignored.
            new Delete().from(SavePost.class).where("post_id = ?", postId).execute();
        }
    }

    private static SavePost getPostWithId(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return null;
        }
        // Returns the first matching row, or null when none exists, which createOrUpdatePost
        // treats as a new post.
        return new Select().from(SavePost.class).where("post_id = ?", postId).limit(1).executeSingle();
    }

    private void setPadId(int padId) {
        this.padId = padId;
    }

    private void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    private void setPostId(String postId) {
        this.postId = postId;
    }

    private void setPostType(POST_TYPE postType) {
        this.postType = postType;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPadId() {
        return padId;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public String getPostId() {
        return postId;
    }

    public POST_TYPE getPostType() {
        return postType;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }
}
