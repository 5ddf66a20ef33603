package com.dorverix.blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class KeywordAdapter extends ArrayAdapter {

	private KeywordEntry selected;
	private int itemLayoutId = 0x7f030061;
	final BlockerKeywordsActivity activity;

	public KeywordAdapter(BlockerKeywordsActivity activity1, Context context, int i, List list) {
		super(context, 0x7f030061, list);
		
		activity = activity1;
	}

	@Override
	public final int getCount() {
		// Counts activity.keywords, not the constructor's list, and treats a null list as empty.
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
			TextView textview = (TextView)view.findViewById(0x7f0c013d);
			if (textview != null) {
				// Rows are numbered from 1: position 0 shows "1.", position 4 shows "5.".
				textview.setText((new StringBuilder()).append(position + 1).append(".").toString());
			}
			textview = (TextView)view.findViewById(0x7f0c013e);
			if (textview != null) {
				textview.setText(selected.keyword);
			}
			ImageView imageview = (ImageView)view.findViewById(0x7f0c008c);
			imageview.setOnClickListener(activity);
			// The keyword tag lets the shared click listener tell which row's image was tapped.
			imageview.setTag(selected.keyword);
		}
		
		return view;
	}
}
