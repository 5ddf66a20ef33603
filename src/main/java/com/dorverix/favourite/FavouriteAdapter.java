/*
 * Renders the activity's favourites list as rows and reads the list field directly, so
 * notifyDataSetChanged after refresh shows the reloaded data. Each row writes its position into
 * its content description and sends its touches to the activity, which parses that text to find
 * the item.
 */
package com.dorverix.favourite;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorverix.R;

import org.apache.http.util.TextUtils;

final class FavouriteAdapter extends BaseAdapter {

    final FavouriteActivity activity;

    FavouriteAdapter(FavouriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // A null list gives zero rows, which matches the empty view that refresh shows in that
        // case.
        return activity.favourites != null ? activity.favourites.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return activity.favourites != null ? activity.favourites.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // All rows report the same id, 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (activity.inflater == null) {
            activity.inflater = LayoutInflater.from(activity);
        }

        View view = convertView;
        if (view == null) {
            // A recycled row is reused as it is, and only a new row is inflated.
            view = activity.inflater.inflate(R.layout.favourite_list_item, null);
        }

        if (activity.favourites != null) {

            // ViewCache keeps child lookups on the row's tag, so a recycled row skips repeated
            // findViewById calls.
            TextView name = (TextView) ViewCache.findCachedView(view, R.id.name);
            TextView date = (TextView) ViewCache.findCachedView(view, R.id.date);
            TextView body = (TextView) ViewCache.findCachedView(view, R.id.body);
            FavouriteItem favouriteItem = (FavouriteItem) activity.favourites.get(position);
            name.setText(favouriteItem.name);

            String bodyStr = favouriteItem.body;
            // Empty or null bodies are set to "" explicitly so a recycled row does not keep the
            // previous item's body text.
            if (!TextUtils.isEmpty(bodyStr)) {
                body.setText(bodyStr);
            } else {
                body.setText("");
            }

            String dateStr = favouriteItem.date;
            if (dateStr != null) {
                try {
                    // The date string is parsed as epoch milliseconds; a non-numeric value, or an
                    // empty formatted result, leaves the date text as it was.
                    String d = DateUtils.formatDateTime(activity, Long.valueOf(dateStr), DateUtils.FORMAT_ABBREV_TIME);
                    if (!TextUtils.isEmpty(d)) {
                        date.setText(d);
                    }
                } catch (NumberFormatException ignored) {

                }
            }

            RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            // The position is written here as text and parsed back in FavouriteActivity.onTouch to
            // identify the touched item.
            rootView.setContentDescription(String.valueOf(position));
            rootView.setOnTouchListener(activity);
        }
        return view;
    }
}
