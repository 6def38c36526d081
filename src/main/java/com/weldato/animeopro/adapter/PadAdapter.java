/*
 * Feeds a list view with pads, each row showing a pad's name and a round image, and opens
 * PostActivity for the tapped pad. The adapter keeps a full list and a displayed list, and
 * getCount, getItem and getView read only the displayed one. The filter from getFilter builds a
 * name-matched subset off the UI thread and swaps it into the displayed list when it publishes
 * results. setPadList replaces both lists at once, which clears any filter.
 */
package com.weldato.animeopro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weldato.animeopro.R;
import com.weldato.animeopro.activity.PostActivity;
import com.weldato.animeopro.api.response.PadResponse;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PadAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Rows shown right now: either the same list object as padList or a filtered subset of it.
     */
    private List<PadResponse> displayedPadList;
    /**
     * Full set of pads, never narrowed by the filter.
     */
    private List<PadResponse> padList;

    public PadAdapter(Context context, List<PadResponse> pads) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and the filter never need a null check.
        if (pads == null) {
            pads = Collections.emptyList();
        }
        this.padList = pads;
        this.displayedPadList = padList;
    }

    @Override
    public int getCount() {
        return displayedPadList.size();
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publishResults writes displayedPadList.
        return new Filter() {

            private List<PadResponse> performSearch(CharSequence constraint) {

                List<PadResponse> list;

                // An empty or null query shows every pad by returning padList itself rather than a
                // copy, so clearing the search box restores the full list.
                if (constraint == null || constraint.length() == 0) {
                    list = padList;
                } else {
                    // Pad names are compared in lower case, so the query is too
                    String query = constraint.toString().toLowerCase();
                    list = new ArrayList<>();
                    // One read of padList, which a reload may swap on the UI thread meanwhile.
                    final List<PadResponse> pads = padList;
                    // This is a substring match, so the query "ami" keeps a pad named "Famille"
                    // because "famille" contains "ami".
                    for (int i = 0 ; i < pads.size() ; i++) {
                        if (pads.get(i).getPadName().toLowerCase().contains(query)) {
                            list.add(pads.get(i));
                        }
                    }
                }
                return list;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                final List<PadResponse> list = performSearch(constraint);
                filterResults.values = list;
                filterResults.count = list.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                displayedPadList = (List<PadResponse>) results.values;
                // The view redraws from the new subset only after this notification.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return displayedPadList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Rows are inflated once and then recycled, and the ViewHolder stored in the tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_pad, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.padName = convertView.findViewById(R.id.padName);
            viewHolder.padImage = convertView.findViewById(R.id.padImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PadResponse pad = displayedPadList.get(position);

        viewHolder.padName.setText(pad.getPadName());

        String padImage = pad.getImage();

        // The default avatar is shown both when a pad has no image and when Picasso fails to load
        // one.
        if (padImage != null) {
            Picasso.get().load(Uri.parse(padImage)).into(viewHolder.padImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    viewHolder.padImage.setImageResource(R.drawable.avatar_120);
                }
            });
        } else {
            // A recycled row may still be loading the image of the pad it showed before.
            Picasso.get().cancelRequest(viewHolder.padImage);
            viewHolder.padImage.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_120));
        }

        // The listener is set again on every bind, so a recycled row opens the pad it now shows,
        // which is captured in pad.
        convertView.setOnClickListener(view -> {
            Intent intent = new Intent(context, PostActivity.class);
            intent.putExtra(PostActivity.EXTRA_PAD_ID, pad.getPadId());
            intent.putExtra(PostActivity.EXTRA_TYPE_POST, PostActivity.EXTRA_TYPE_POST_FAMILLE);
            context.startActivity(intent);
        });

        return convertView;
    }

    /**
     * Points both lists at the new data, which drops any active filter. It does not call
     * notifyDataSetChanged itself.
     */
    public void setPadList(List<PadResponse> padList) {

        if (padList == null) {
            padList = Collections.emptyList();
        }
        this.padList = padList;
        this.displayedPadList = padList;
    }

    /**
     * Keeps a row's views between recycles.
     */
    private class ViewHolder {
        TextView padName;
        CircleImageView padImage;
    }
}
