/*
 * Uploads the posts saved on the device, one at a time, on a background thread. doInBackground
 * raises the shared static isRunning flag, loads the saved posts through PostManager and hands
 * each one to sendPost. sendPost builds request bodies for the text, the timestamp and an optional
 * JPEG picture, then calls the establishment or family endpoint according to the post's type. A
 * post the server accepts is removed from the local database; a failed one is saved again so a
 * later run can retry it.
 */
package com.weldato.animeopro.asyncTasks;

import android.os.AsyncTask;

import com.weldato.animeopro.PostManager;
import com.weldato.animeopro.api.ApiClient;
import com.weldato.animeopro.post.Post;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;
import com.weldato.animeopro.utils.UtilsTimeKt;

import java.io.File;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Sends the locally saved posts to the server.
 */
public class PostSynchroAsyncTask extends AsyncTask<String, String, String> {

    /**
     * MIME type declared for the picture body; the file's bytes are sent unchanged.
     */
    private static final String IMG_FORMAT = "image/jpeg";

    /**
     * True only while doInBackground is sending posts; it is written inside a lock on the class
     * object.
     */
    public static boolean isRunning = false;

    public PostSynchroAsyncTask() {
    }

    private static void sendPost(Post post) {
        // a post of an unknown type counts as sent
        boolean result = true;
        if(post == null){
            return;
        }

        // A null path or a file that no longer exists leaves reqFile null, so the post goes out
        // without a picture part.
        File file = post.getPicturePath() == null ? null : new File(post.getPicturePath());
        RequestBody reqFile = null;
        if(file != null && file.exists()){
            reqFile = RequestBody.create(MediaType.parse(IMG_FORMAT), file);
        }
        long timeStamp = post.getTimestamp() ;
        RequestBody reqStamp = null;
        // getTimestamp() is read as epoch milliseconds; if formatting returns null, the stamp part
        // stays null too.
        String dateServer = UtilsTimeKt.dateToDateTimeWS(new Date(timeStamp));
        if(dateServer != null){
            reqStamp = RequestBody.create(MediaType.parse("text/plain"), dateServer);
        }
        RequestBody reqText = RequestBody.create(MediaType.parse("text/plain"), post.getText());

        if(post instanceof PostEtablissement){
            // An exception here, such as a network failure inside execute(), counts as a failed
            // send, so the post is kept.
            try {
                result = ApiClient.getApiService().sendPostEtab(reqText, reqStamp, reqFile).execute().isSuccessful();
            } catch (Exception e) {
                result = false;
            }
        } else if(post instanceof PostFamille){
            try {
                result = ApiClient.getApiService().sendPostFamille(((PostFamille) post).getPadId(), reqText, reqStamp, reqFile).execute().isSuccessful();
            } catch (Exception e) {
                result = false;
            }
        }

        if(result){
            PostManager.removeFromDb(post);
        } else {
            PostManager.savePost(post);
        }
    }



    /**
     * Method that retrieve all Post in the database and try to send it
     */
    private void sendPostToServerIfNeed() {
        List<Post> allPost = PostManager.getSavedPosts();
        if(allPost != null) {

            for (Post post : allPost) {
               sendPost(post);
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The flag is set and cleared under the same class lock around the whole run.
        synchronized (PostSynchroAsyncTask.class) {
            isRunning = true;
        }
        sendPostToServerIfNeed();
        synchronized (PostSynchroAsyncTask.class) {
            isRunning = false;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
