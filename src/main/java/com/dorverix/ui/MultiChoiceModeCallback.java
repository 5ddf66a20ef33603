/*
 * Multi-choice action mode for the compose screen's message list. Starting the mode puts the
 * message adapter into selection mode, inflates the menu and a custom title view, and sets
 * activity.busy. Each check or uncheck updates the row's position string in
 * activity.checkedPositions and its id in the adapter, refreshes the count, and ends the mode when
 * the count reaches zero. Delete turns the checked positions into cached MessageInfo objects for
 * startItemsTask. Ending the mode clears the selection state, shows the action bar and restores
 * single choice.
 */
package com.dorverix.ui;

import android.database.Cursor;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

final class MultiChoiceModeCallback
	implements android.widget.AbsListView.MultiChoiceModeListener
{

	public final boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem)
	{
	switch(menuitem.getItemId())
	{
	// Each position string is parsed back to an int, and the row cursor's column 0 (as a string)
	// and column 1 (as a long) are used to look up the cached item. If any row lacks a cursor or a
	// cached item, the whole delete is dropped and the mode stays open.
	case R.id.blocker_item_delete:
		ListView list;
		ArrayList<MessageInfo> arraylist;
		MessageItemsList msg;
		android.database.Cursor cursor;
		String type;
		long time;
		MessageInfo items;
		list = activity.messageList;
		arraylist = new ArrayList<MessageInfo>();
		String s;
		// An item is added to the list only after its checks in the loop body pass.
		for(Iterator<String> iterator = activity.checkedPositions.iterator(); iterator.hasNext(); arraylist.add(items))
		{
			s = (String)iterator.next();
			cursor = (Cursor)list.getItemAtPosition(Integer.parseInt(s));
			if(cursor == null || cursor.getCount() == 0)
				return true;
			type = cursor.getString(0);
			time = cursor.getLong(1);
			items = activity.messageAdapter.getCachedMessageItem(type, time, cursor);
			if(items == null)
				return true;
		}
		msg = new MessageItemsList(activity, arraylist, actionmode);
		ComposeMessageActivity.startItemsTask(activity, msg);
		break;
	}
	return true;
	}
	private MultiChoiceModeCallback(ComposeMessageActivity composemessageactivity)
	{
		super();
		activity = composemessageactivity;
	}

	public final boolean onCreateActionMode(ActionMode actionmode, android.view.Menu menu){
	activity.messageAdapter.setSelectionMode(true);
	android.view.MenuInflater menuinflater = activity.getMenuInflater();
	selectedPositions = new HashSet();
	// If menu inflation throws, the mode is still created, but without the custom view or the busy
	// flag.
	try
	{
		menuinflater.inflate(R.menu.compose_multi_select, menu);
}
	catch(Exception exception)
	{
		return true;
	}
	// The custom view is inflated once and reused by later action modes; both text views get
	// opaque black, since -16777216 is 0xFF000000.
	if(actionView == null){
	actionView = LayoutInflater.from(activity).inflate(R.layout.multi_select_action_view, null);
	countView = (TextView)actionView.findViewById(R.id.selected_count);
	countView.setTextColor(-16777216);
	((TextView)actionView.findViewById(R.id.setting_title)).setTextColor(-16777216);
	}
	actionmode.setCustomView(actionView);
	((TextView)actionView.findViewById(R.id.setting_title)).setText(R.string.messages_selected);
	activity.busy = true;
	return true;
	}

	/**
	 * Clears both the adapter's selected ids and activity.checkedPositions, and returns the list
	 * to choice mode 1 (single choice).
	 */
	public final void onDestroyActionMode(ActionMode actionmode){
	activity.getSupportActionBar().show();
	activity.messageAdapter.setSelectionMode(false);
	activity.messageAdapter.clearSelection();
	activity.checkedPositions.clear();
	selectedPositions = null;
	activity.messageList.setChoiceMode(1);
	activity.busy = false;
	}
	public final void onItemCheckedStateChanged(ActionMode actionmode, int i, long l, boolean flag)
	{
	Cursor cursor;
	long l1;
	cursor = (Cursor)activity.messageList.getItemAtPosition(i);
	// Rows with no cursor or an empty cursor are ignored, leaving the count and the adapter
	// unchanged.
	if(cursor == null || cursor.getCount() == 0)
	return;
	// The adapter tracks the row's column-1 value, while the activity tracks its position as a
	// decimal string; position 7 becomes "7".
	l1 = cursor.getLong(1);
	if(flag){
	activity.addCheckedPosition((new StringBuilder()).append(i).append("").toString());
	activity.messageAdapter.addSelectedId(l1);
	} else
	{
	activity.removeCheckedPosition((new StringBuilder()).append(i).append("").toString());
	activity.messageAdapter.removeSelectedId(l1);
	}
	countView.setText((new StringBuilder()).append(activity.checkedPositions.size()).append("").toString());
	// Unchecking the last row finishes the mode, which in turn runs onDestroyActionMode.
	if(activity.checkedPositions.size() == 0)
	actionmode.finish();
	activity.messageAdapter.notifyDataSetChanged();
	}

	public final boolean onPrepareActionMode(ActionMode actionmode, android.view.Menu menu){
		// If onCreateActionMode set no custom view, a new one is inflated here for the count. It
		// is not stored in actionView, so every prepare builds another one.
		if(actionView == null){
				ViewGroup viewgroup = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.multi_select_action_view, null);
				viewgroup.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
				actionmode.setCustomView(viewgroup);
				countView = (TextView)viewgroup.findViewById(R.id.selected_count);
				}
				activity.messageList.setChoiceMode(3);
				// The action bar stays hidden while the mode is shown and comes back in
				// onDestroyActionMode.
				activity.getSupportActionBar().hide();
				return true;
	}

	private TextView countView;
	private View actionView;
	private HashSet selectedPositions;
	final ComposeMessageActivity activity;

	MultiChoiceModeCallback(ComposeMessageActivity composemessageactivity, byte byte0)
	{
		this(composemessageactivity);
	}
}
