/*
 * Shows posts in a list with the oldest first. Each row gives the message text, a formatted date,
 * a camera icon when the post has a picture, and a label that tells structure posts from family
 * posts. setPosts sorts the list it is given in place and keeps that same list, which getCount,
 * getItem and getView then read.
 */
package com.weldato.animeopro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldato.animeopro.R;
import com.weldato.animeopro.post.Post;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;
import com.weldato.animeopro.utils.UtilsTimeKt;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostAdapter extends BaseAdapter {

    /**
     * Sorts by timestamp, ascending, and posts that are equal compare as 0 before any timestamp is
     * read. For example, timestamps 300, 100 and 200 sort to 100, 200, 300.
     */
    private final static Comparator<Post> POST_COMPARATOR = (post1, post2) ->
            post1.equals(post2) ? 0 : Long.compare(post1.getTimestamp(), post2.getTimestamp());
    private final Calendar cal;
    private final LayoutInflater inflater;
    private final Context context;

    private List<Post> posts;

    public PostAdapter(Context context, List<Post> posts) {
        cal = Calendar.getInstance(Locale.getDefault());
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setPosts runs before context is assigned, and it does not use context.
        setPosts(posts);
        this.context = context;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Each row is inflated from the structure-post layout, whatever the post's type, and
        // recycled rows reuse the ViewHolder kept in their tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_post_etab, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.message = convertView.findViewById(R.id.message);
            viewHolder.pictoCamera = convertView.findViewById(R.id.pictoCamera);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.postType = convertView.findViewById(R.id.postType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Post post = posts.get(position);

        cal.setTimeInMillis(post.getTimestamp());

        viewHolder.message.setText(post.getText());
        viewHolder.date.setText(UtilsTimeKt.dateToDateTimeUI(new Date(post.getTimestamp())));

        // Both branches set the visibility, so a recycled row never keeps the icon of the post it
        // showed before.
        if (post.getPicturePath() != null) {
            viewHolder.pictoCamera.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pictoCamera.setVisibility(View.GONE);
        }

        // A post that is neither of these two types leaves postType unchanged.
        if (post instanceof PostEtablissement) {
            viewHolder.postType.setText(context.getString(R.string.home_new_message_structure));
        } else if (post instanceof PostFamille) {
            viewHolder.postType.setText(context.getString(R.string.home_new_message_family));
        }

        return convertView;
    }

    /**
     * Sorts the caller's list in place and keeps a reference to it, so later changes by the caller
     * show through. No notifyDataSetChanged is sent here.
     */
    public void setPosts(List<Post> posts) {
        Collections.sort(posts, POST_COMPARATOR);
        this.posts = posts;
    }

    class ViewHolder {
        TextView message;
        View pictoCamera;
        TextView date;
        TextView postType;
    }
}
