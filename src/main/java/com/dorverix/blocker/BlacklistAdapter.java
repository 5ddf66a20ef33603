/*
 * Renders the activity's blacklist entries as list rows, each showing a name and phone number plus
 * a delete icon. The icon's clicks go to the activity, and its tag holds that row's phone number
 * so the click handler can tell which entry to remove. Row count and row data come from the
 * activity's entries list, not from the list passed to the constructor.
 */
package com.dorverix.blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import java.util.List;

final class BlacklistAdapter extends ArrayAdapter {

	private BlacklistEntry selected;
	private int itemLayoutId = R.layout.blocker_blacklist_item;
	final BlockerBlacklistActivity activity;

	public BlacklistAdapter(BlockerBlacklistActivity activity1, Context context, int i, List list) {
		super(context, R.layout.blocker_blacklist_item, list);
		
		activity = activity1;
	}

	@Override
	public final int getCount() {
		// A null entries list gives zero rows, so getView is not asked for any position.
		return activity.entries != null ? activity.entries.size() : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewgroup) {
		View view = convertView;
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as is, and only its text, listener and tag are overwritten
			// below.
			view = inflater.inflate(itemLayoutId, null);
		}
		
		selected = (BlacklistEntry)activity.entries.get(position);
		if (selected != null) {
			TextView textview = (TextView)view.findViewById(R.id.blocker_entry_name);
			
			if (textview != null) {
				textview.setText(selected.name);			
			}
			
			textview = (TextView)view.findViewById(R.id.blocker_entry_phone);
			if (textview != null) {
				textview.setText(selected.phone);
			}
			ImageView imageview = (ImageView)view.findViewById(R.id.blocker_item_delete);
			imageview.setOnClickListener(activity);
			// Two entries with the same number give their delete icons the same tag.
			imageview.setTag(selected.phone);
		}
		
		return view;
	}
}
