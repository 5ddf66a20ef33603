/*
 * List adapter that draws the activity's recipients, one row per ContactItem with name, number and
 * a delete icon. Both the count and the rows come from activity.recipients, not from the list
 * passed to the constructor, so that field is what the list shows.
 */
package com.dorverix.privatebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;

import java.util.List;

final class PrivateBoxContactAdapter extends ArrayAdapter {
    final PrivateBoxContactActivity activity;
    private int itemLayout = R.layout.pb_contact_list_item;
    private ContactItem currentItem;

    public PrivateBoxContactAdapter(PrivateBoxContactActivity activity, Context context, int textViewResourceId, List objects) {
        super(context, R.layout.pb_contact_list_item, objects);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // A null recipients list counts as empty, so the list shows no rows instead of failing.
        return activity.recipients != null ? activity.recipients.size() : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as is; only its texts, click listener and tag are reset below.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(itemLayout, null);
        }

        // Each entry must be a ContactItem or the cast throws; a null entry leaves the row's old
        // contents in place.
        currentItem = (ContactItem) activity.recipients.get(position);

        if (currentItem != null) {
            TextView name = (TextView) v.findViewById(R.id.name);
            if (name != null) {
                name.setText(currentItem.name);
            }

            TextView publicName = (TextView) v.findViewById(R.id.public_name);
            if (publicName != null) {
                publicName.setText(currentItem.number);
            }

            ImageView imageView = (ImageView) v.findViewById(R.id.delete);
            imageView.setOnClickListener(activity);
            // The tag joins the number and the position with a comma, e.g. "5551234,2" for the
            // third row. The activity, as the click listener, receives this icon view.
            imageView.setTag(currentItem.number + "," + position);
        }

        return v;
    }
}
