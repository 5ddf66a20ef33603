/*
 * Shows the activity's keyword list as numbered rows, each with a delete icon. The icon's clicks
 * go to the activity, and its tag holds the keyword text that identifies which keyword to remove.
 * Row count and items come from the activity's keywords list, which gives zero rows when null.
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

final class KeywordAdapter extends ArrayAdapter {

	private KeywordEntry selected;
	private int itemLayoutId = R.layout.blocker_keyword_item;
	final BlockerKeywordsActivity activity;

	public KeywordAdapter(BlockerKeywordsActivity activity1, Context context, int i, List list) {
		super(context, R.layout.blocker_keyword_item, list);
		
		activity = activity1;
	}

	@Override
	public final int getCount() {
		return activity.keywords != null ? activity.keywords.size() : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewgroup) {
		View view = convertView;
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(itemLayoutId, null);
		}
		
		selected = (KeywordEntry)activity.keywords.get(position);
		if (selected != null) {
			TextView textview = (TextView)view.findViewById(R.id.blocker_keyword_index);
			if (textview != null) {
				// Numbering starts at one, so position 0 shows "1." and position 4 shows "5.".
				textview.setText((new StringBuilder()).append(position + 1).append(".").toString());
			}
			textview = (TextView)view.findViewById(R.id.blocker_keyword_text);
			if (textview != null) {
				textview.setText(selected.keyword);
			}
			ImageView imageview = (ImageView)view.findViewById(R.id.blocker_item_delete);
			imageview.setOnClickListener(activity);
			// Rows with the same keyword share the same tag.
			imageview.setTag(selected.keyword);
		}
		
		return view;
	}
}
