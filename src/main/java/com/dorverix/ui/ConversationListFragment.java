/*
 * Shows the list of message threads: either the main inbox or the list of unnamed senders, chosen
 * by comparing the activity title with a string resource. queryConversations starts an
 * asynchronous thread query. loadConversations turns the cursor into ConversationItem entries in
 * two static lists that the adapter reads, then posts the cursor to messageHandler as message 1.
 * onConversationsLoaded restores the scroll position, refreshes the adapter and closes the cursor
 * it receives. Real threads share these lists with two sentinel ids: -2 is the single entry for
 * all unnamed senders and -1 is the ad header row.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.dorverix.ExitPrivacyHelper;
import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.ad.AdChecker;
import com.dorverix.ad.AdRecorder;
import com.dorverix.ad.AdSource;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.Conversation;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.IdNamePair;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.lib.ui.FloatingActionButton;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.privatebox.PrivateBoxCallback;
import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.smspopup.ui.SmsPopupActivity;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.transaction.MessagingNotification;
import com.dorverix.util.InboxAdListener;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.ConversationAdapter;
import com.dorverix.util.MessageThreads;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.ProgressListener;
import com.dorverix.util.SmsAsyncQueryHandler;
import com.dorverix.widget.ChangeListener;
import com.dorverix.widget.MmsWidgetProvider;
import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.facebook.ads.NativeAd;
import com.dorverix.data.SqliteWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener,
		PrivateBoxCallback, ProgressListener, InboxAdListener {

	/**
	 * Static, so any code can check it; onStart sets it to true and onStop sets it back to false.
	 */
	public static boolean isVisible = false;
	boolean hasResumed;
	boolean isLoaded;

	/**
	 * True when the activity title equals the stranger group name; it picks which static list the
	 * adapter shows, and it blocks ads and adapter refreshes.
	 */
	boolean isStrangerMode;

	private FloatingActionButton composeButton;

	View rootView;

	/**
	 * Screen density from the default display, refreshed on every onCreateView and kept in a
	 * static field.
	 */
	public static float density;

	/**
	 * Static and shared by every instance; onDestroyView sets it back to null, so each use checks
	 * for null first.
	 */
	static ConversationListListView listView;
	com.dorverix.util.ConversationAdapter conversationAdapter;

	private RelativeLayout emptyView;
	ConversationQueryListener queryHandler;
	boolean isBusy = false;
	boolean choiceModeEnabled;
	/**
	 * Static flag that any instance can read or set.
	 */
	public static boolean hasPendingRefresh = false;

	/**
	 * Static, and the adapter holds a reference to this same list, so loadConversations clears and
	 * refills it in place instead of assigning a new list.
	 */
	static ArrayList conversations;
	static ArrayList strangerConversations;

	/**
	 * -1 means there is no scroll position to restore; onPause fills it in and
	 * onConversationsLoaded uses it once and resets it to -1.
	 */
	int lastListPosition = -1;
	int lastListOffset = 0;

	/**
	 * Index of the last id in selectedThreadIds; onDone stops moving threads when deleteIndex
	 * reaches it.
	 */
	int selectedIndex = 0;
	int deleteIndex = 0;
	private ArrayList selectedThreadIds;

	private com.dorverix.theme.ThemeManager adManager;

	/**
	 * queryIfIdle starts a query only while this is false; onDone sets it back to false.
	 */
	boolean isQueryPending = false;
	boolean isUnreadQueried = false;
	QueryThread deferredTask = null;

	/**
	 * Set in onStart so that the first finished load after a start posts scrollRunnable and marks
	 * all threads seen.
	 */
	boolean needsInit;
	
	/**
	 * Set once an unnamed sender is moved to the stranger list; only then does loadConversations
	 * add the -2 group entry.
	 */
	boolean hasSecureBox = false;

	ConversationListCallback activityListener;
	
	com.dorverix.contextmenu.ContextMenuDialog dataHelper;
	
	MultiSelectModeListener multiChoiceListener;
	
	NativeAd facebookAd;
	
	BatNativeAd batAd;
	
	com.dorverix.ad.AdInfo adBean;
	
	/**
	 * Once true, every later load puts the -1 ad header back at the top of the main list.
	 */
	boolean isAdLoaded = false;

	Object lock = new Object();

	Handler firstLoadHandler;

	/**
	 * Projection and selection used by markAllRead to find unread threads and to limit which rows
	 * it updates.
	 */
	public final String[] projection = { "_id" };

	public final String unreadSelection = "(read=0 OR seen=0)";

	private final ChangeListener widgetUpdater = new ContactsLoadedListener(this);

	ContentObserver contentObserver = new ConversationObserver(this, new Handler());
	/** Set while no refresh is scheduled, so the observer schedules one on the next change. */
	boolean refreshPending = true;
	int refreshDelay = 200;

	Handler refreshHandler = new Handler();

	Runnable refreshRunnable = new ConversationRefreshRunnable(this);

	private final AdapterView.OnItemLongClickListener longClickListener = new ConversationLongClickListener(this);

	private final View.OnKeyListener keyListener = new KeyDeleteListener(this);

	final Runnable scrollRunnable = new DraftCheckRunnable(this);

	Handler messageHandler = new CursorHandler(this);

	private int adIndex;

	String addresses;
	boolean hasAddresses;
	
	boolean collapseUnnamedContacts;

	private boolean skipNextResume;

	private Handler adHandler = new Handler();

	private Runnable adRunnable = new AdRefreshRunnable(this);

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		
		// Pinned addresses as one string; moveAddressesToFront splits it with
		// MessageUtils.separator.
		addresses = MessageUtils.getPinOnTopValue(getActivity());

		if (!TextUtils.isEmpty(addresses)) {
			hasAddresses = true;
		}

		// Mode comes from the activity title, so a stranger activity must carry the stranger group
		// name as its title.
		if (getActivity().getTitle().equals(getString(R.string.stranger_group_name))) {
			isStrangerMode = true;
		} else {
			isStrangerMode = false;
		}

		if (isStrangerMode) {
			if (activityListener != null) {
				activityListener.setPosition(2);
			}
		} else {
			if (activityListener != null) {
				activityListener.setPosition(1);
			}
		}

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		density = metrics.density;

		rootView = inflater.inflate(R.layout.conversation_list, root, false);
		
		adManager = com.dorverix.theme.ThemeManager.getInstance(getActivity().getApplicationContext());

		if (adManager.isActive()) {
			adManager.applyTheme(rootView, "ConversationList.RelativeLayout", 0, getActivity());
		}

		emptyView = (RelativeLayout) rootView.findViewById(R.id.empty);

		// Token 0 is handed to the query listener; queries started through it use token 1701 and
		// deletes use token 1802.
		queryHandler = new ConversationQueryListener(this, 0);

		listView = (ConversationListListView) rootView.findViewById(android.R.id.list);

		listView.setLayoutListener(activityListener);
		listView.setOnKeyListener(keyListener);
		// Multi-select is switched on here; onResume later turns it off or back on to match the
		// privacy setting.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setDivider(null);

		if (multiChoiceListener == null) {
			multiChoiceListener = new MultiSelectModeListener(this, (byte) 0);
		}
		listView.setMultiChoiceModeListener(multiChoiceListener);
		listView.setOnItemLongClickListener(longClickListener);

		// The static lists may already exist from an earlier instance, so they are created only
		// when null and the adapter shares their contents.
		if (conversations == null) {
			conversations = new ArrayList();
		}
		if (strangerConversations == null) {
			strangerConversations = new ArrayList();
		}
		
		if (isStrangerMode) {
			conversationAdapter = new ConversationAdapter(getActivity(), 0, strangerConversations, true, addresses);
		} else {
			conversationAdapter = new ConversationAdapter(getActivity(), 0, conversations, false, addresses);
		}

		conversationAdapter.setAdListener(this);

		listView.setBaseAdapter(conversationAdapter);

		listView.setRecyclerListener(conversationAdapter);
		listView.setOnItemClickListener(this);

		composeButton = (FloatingActionButton) rootView.findViewById(R.id.compose_button);
		composeButton.setOnClickListener(new NewSmsClickListener(this));

		ViewCompat.setElevation(composeButton, getResources().getDimension(R.dimen.fab_elevation));

		// Themes with version above 0 clear the button image, older themes clear its background.
		if (adManager.isActive()) {
			com.dorverix.theme.ThemeConfig theme = adManager.getCurrentTheme();
			if (theme != null) {
				if (theme.getVersion() > 0) {
					composeButton.setImageDrawable(null);
				} else {
					composeButton.setBackgroundDrawable(null);
				}
			}
		}

		if (getActivity() instanceof StrangerConversationList) {
			composeButton.setVisibility(View.GONE);
		}

		// Restores the scroll position that onSaveInstanceState stored, so a rebuilt view returns
		// to the same row.
		if (savedInstanceState != null) {
			lastListPosition = savedInstanceState.getInt("last_list_pos", -1);
			lastListOffset = savedInstanceState.getInt("last_list_offset", 0);
		} else {
			lastListPosition = -1;
			lastListOffset = 0;
		}

		// On KitKat and later, asks to become the default SMS app when neither privacy mode nor
		// app lock is on, and marks the next onResume so it skips activityListener.refresh.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (!ExitPrivacyHelper.isPrivacyEnabled(getActivity())) {
				if (!com.dorverix.security.AppLockManager.isLockEnabled(getActivity())) {
					MessageUtils.requestDefaultSmsApp(getActivity());
					skipNextResume = true;
				}
			}
		}

		return rootView;
	}

	public final boolean isStranger() {
		return isStrangerMode;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activityListener = (ConversationListCallback) activity;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		activityListener = null;
	}

	public static void logNewIntent() {
		DebugLog.traceDebug("onNewIntent");
	}

	protected final void openCompose() {
		startActivity(ComposeMessageActivity.createComposeIntent(getActivity(), 0L, 0));
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("last_list_pos", lastListPosition);
		outState.putInt("last_list_offset", lastListOffset);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Saves the first visible row and its pixel offset from the list top; for example, a row
		// scrolled 20px out of view gives offset -20.
		if (listView != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			lastListPosition = firstVisiblePosition;
			View firstView = listView.getChildAt(0);
			int offset = 0;
			if (firstView != null) {
				offset = firstView.getTop();
			}
			lastListOffset = offset;
		}

		// The observer is registered again in onResume through a 300ms delayed task, so it is
		// removed here while the fragment is paused.
		try {
			if (getActivity() != null && getActivity().getContentResolver() != null) {
				getActivity().getContentResolver().unregisterContentObserver(contentObserver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Analytics.endPageView("ConversationList");
	}

	@Override
	public final void onResume() {
		super.onResume();

		boolean isNeedQueryDataBase;
		// Keeps the loaded lists when the app is not flagged active and the needed lists already
		// have entries; an active flag always forces a new query and is cleared before it.
		if (!MmsApp.isActive()) {
			// This test uses collapseUnnamedContacts from the previous resume, because the
			// preference is read only after the decision.
			if (collapseUnnamedContacts 
					&& (conversations == null || conversations.size() == 0
					|| strangerConversations == null || strangerConversations.size() == 0)) {
				isNeedQueryDataBase = true;
			} else if (conversations == null || conversations.size() == 0) {
				isNeedQueryDataBase = true;
			} else {
				isNeedQueryDataBase = false;
			}
		} else {
			isNeedQueryDataBase = true;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		collapseUnnamedContacts = prefs.getBoolean("pref_collapse_unnamed_contacts_messages", false);

		// A new query leaves isLoaded false until onConversationsLoaded sets it; reuse marks the
		// data loaded at once.
		if (isNeedQueryDataBase) {
			MmsApp.setActive(false);
			queryConversations();
			isLoaded = false;
		} else {
			conversationAdapter.notifyDataSetChanged();
			isLoaded = true;
		}

		DebugLog.traceDebug("isNeedQueryDataBase:" + isNeedQueryDataBase);

		boolean enabled = ExitPrivacyHelper.isPrivacyEnabled(getActivity());
		// The options menu is rebuilt only when the privacy setting has changed since the last
		// resume.
		if (enabled != choiceModeEnabled) {
			choiceModeEnabled = enabled;
			getActivity().invalidateOptionsMenu();
		}

		if (listView != null) {
			if (choiceModeEnabled) {
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			} else {
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			}

			if (emptyView != null) {
				// The empty view is shown only when privacy mode and app lock are both off; its
				// click action depends on whether the current default SMS package resolves to an
				// icon and app info.
				if (!choiceModeEnabled && !com.dorverix.security.AppLockManager.isLockEnabled(getActivity())) {
					final PackageManager packageManager = getActivity().getPackageManager();
					final String defaultSmsPackage = com.android.internal.telephony.Sms.getDefaultSmsPackage(getActivity());
					Drawable icon = null;
					ApplicationInfo info = null;
					try {
						icon = packageManager.getApplicationIcon(defaultSmsPackage);
						info = packageManager.getApplicationInfo(defaultSmsPackage, 0);
					} catch (PackageManager.NameNotFoundException e) {
						// Do nothing
					}
					if (icon == null || info == null) {
						emptyView.setOnClickListener(new PreferenceClickListener(this));
					} else {
						emptyView.setOnClickListener(new SettingsClickListener(this));
					}
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			ManageNotification.updateNotificationState(getActivity());

			// Registers the content observer again after 300ms, after onPause removed it.
			new Handler().postDelayed(new RegisterObserverTask(this), 300L);

			hasResumed = true;
			
			// Skips one refresh right after onCreateView asked to become the default SMS app.
			if (skipNextResume) {
				skipNextResume = false;
			} else {
				if (activityListener != null) {
					activityListener.refresh();
				}
			}
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				composeButton.updateBackground();
			}

			if (AppearancePrefs.isHideIconEnabled(getActivity())) {
				composeButton.setOnLongClickListener(new LockLongClickListener(this));
			} else {
				composeButton.setOnLongClickListener(null);
			}
			
			Analytics.beginPageView("ConversationList");
		}
	}

	/**
	 * Starts a query only when no delete batch is waiting on isQueryPending.
	 */
	void queryIfIdle() {
		if (!isQueryPending) {
			queryConversations();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		SmsPopupActivity.dismissPopups();
		// Closes the notification with id 239 and any SMS popups, and registers this fragment with
		// MessageThreads so draft changes arrive through onProgress.
		ManageNotification.cancel(getActivity(), 239);
		MessageThreads threads = MessageThreads.getInstance(0);
		threads.addListener(this);
		needsInit = true;
		isVisible = true;
		if (!Conversation.isInitialized()) {
			BlacklistEntry.loadBlacklist();
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Cancels pending operations with tokens 1701 and 1702 so that no result arrives after the
		// fragment has stopped.
		if (queryHandler != null) {
			queryHandler.cancelOperation(1701);
			queryHandler.cancelOperation(1702);
		}
		isVisible = false;
		MessageThreads threads = MessageThreads.getInstance(0);
		threads.removeListener(this);
		if (listView != null) {
			// Unbinds each visible ConversationListItem; views of other types are left as they
			// are.
			for (int i = 0; i < listView.getChildCount(); i++) {
				View view = listView.getChildAt(i);
				if (view instanceof ConversationListItem) {
					((ConversationListItem) view).unbind();
				}
			}
		}

		if (listView != null) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		}
	}

	public final void refreshAdapter() {
		// Runs only in main mode; the stranger list is never refreshed this way.
		if (conversationAdapter != null && !isStrangerMode) {
			conversationAdapter.release();
			conversationAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onProgress(final long threadId, final boolean hasDraft) {
		// Runs DraftChangedTask on queryHandler's thread instead of the caller's thread.
		queryHandler.post(new DraftChangedTask(this, threadId, hasDraft));
	}

	/**
	 * Starts the asynchronous thread query with token 1701 and reloads the adapter's preferences;
	 * a SQLiteException is logged and passed to SqliteWrapper instead of being thrown.
	 */
	public final void queryConversations() {
		try {
			Conversation.startQuery(queryHandler, 1701);
			if (conversationAdapter != null) {
				conversationAdapter.loadPreferences();
			}
		} catch (SQLiteException e) {
			Log.e("xx", "sqlexception:" + e.getMessage());
			SqliteWrapper.checkSQLiteException(getActivity(), e);
		}
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long l) {
		final Context context = getActivity();
		if (context == null) {
			return;
		}
		// Clicks are ignored while isBusy is set.
		if (isBusy) {
			return;
		}

		Intent intent = new Intent("FacebookAdService.action");
		context.sendBroadcast(intent);

		ConversationItem item;
		if (!isStrangerMode) {
			// Positions are checked against the list that backs the adapter in the current mode,
			// so a click on a row past its end does nothing.
			if (position >= conversations.size()) {
				return;
			}
			item = (ConversationItem) conversations.get(position);
		} else {
			if (position >= strangerConversations.size()) {
				return;
			}
			item = (ConversationItem) strangerConversations.get(position);
		}
		long threadId = item.getThreadId();

		// -2 is the unnamed-senders group entry and opens the stranger list; -1 is the ad header
		// and does nothing when clicked.
		if (threadId == -2) {
			StrangerConversationList.launch(context);
		} else if (threadId == -1) {
			return;
		} else {
			if (isStrangerMode) {
				startActivity(ComposeMessageActivity.createStrangerComposeIntent(getActivity(), threadId, 0));
			} else {
				startActivity(ComposeMessageActivity.createComposeIntent(getActivity(), threadId, 0));
			}
		}
	}

	/**
	 * Builds an insert-or-edit contact intent and puts the address in the email extra or the phone
	 * extra, depending on whether Mms.isEmailAddress matches it.
	 */
	public static Intent createContactIntent(String address) {
		final Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
		intent.setType("vnd.android.cursor.item/contact");
		if (com.android.internal.telephony.Mms.isEmailAddress(address)) {
			intent.putExtra("email", address);
		} else {
			intent.putExtra("phone", address);
			intent.putExtra("phone_type", 2);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return intent;
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * An id of -1 passes a null collection on to deleteThreads instead of a one-element list.
	 */
	public static void deleteThread(final long threadId, final SmsAsyncQueryHandler handler) {
		ArrayList list = null;
		if (threadId != -1) {
			list = new ArrayList();
			list.add(threadId);
		}
		deleteThreads(list, handler);
	}

	/**
	 * Starts an asynchronous delete of the given threads on handler with token 1802.
	 */
	public static void deleteThreads(final Collection collection, final SmsAsyncQueryHandler handler) {
		Conversation.startDelete(handler, collection, 1802);
	}

	/**
	 * A null collection shows the single-conversation message; otherwise the plural message uses
	 * the collection size, for example 3 gives the three-conversation form.
	 */
	public static void showDeleteConfirmDialog(final DeleteConfirmListener helper, final Collection collection, final boolean isconfirm, final Context context, final DialogInterface.OnDismissListener dismissListener) {
		final View confirmView = View.inflate(context, R.layout.delete_thread_dialog_view, null);
		final TextView txtMessage = (TextView) confirmView.findViewById(R.id.message);
		if (collection == null) {
			txtMessage.setText(R.string.delete_conversation_confirm_message);
		} else {
			int size = collection.size();
			txtMessage.setText(context.getResources().getQuantityString(
					R.plurals.delete_conversations_confirm_message, size, size));
		}
		final CheckBox confirm = (CheckBox) confirmView.findViewById(R.id.confirm_delete);
		// The check box is shown only when isconfirm is set, and helper starts with the box's
		// current checked state.
		if (!isconfirm) {
			confirm.setVisibility(View.GONE);
		} else {
			helper.setConfirmed(confirm.isChecked());
			confirm.setOnClickListener(new CheckBoxClickListener(helper, confirm));
		}
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
		builder.setTitle(R.string.confirm_dialog_title).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true).setPositiveButton(R.string.delete, helper)
		.setNegativeButton(R.string.no, null).setView(confirmView);
		// AlertDialog.Builder.setOnDismissListener is called only on API 17 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setOnDismissListener(dismissListener);
		}
		builder.show();
	}

	// Splits the thread cursor into the main list and the list of unnamed senders, then hands the cursor to the UI handler.
	void loadConversations(Cursor cursor) {
		Context context = getActivity();
		// When the fragment is detached the cursor is closed here and nothing else runs, so the
		// cursor must not be used after this call.
		if (context == null) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		ArrayList list = new ArrayList();
		ArrayList strangerList = new ArrayList();
		// The static lists are cleared in place, because the adapter already holds them.
		if (conversations == null) {
			conversations = new ArrayList();
		} else {
			conversations.clear();
		}
		if (strangerConversations == null) {
			strangerConversations = new ArrayList();
		} else {
			strangerConversations.clear();
		}
		if (collapseUnnamedContacts) {
			// Builds a map from contact numbers to display names. Each number keeps only its
			// digits and is trimmed for the SIM country, so it matches thread addresses built the
			// same way.
			String simCountryIso = ((TelephonyManager) context.getSystemService("phone")).getSimCountryIso();
			HashMap contactNames = new HashMap();
			String[] contactProjection = { "display_name", "data1" };
			Cursor contactsCursor = context.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactProjection, null, null, null);
			if (contactsCursor != null) {
				contactsCursor.moveToFirst();
				while (!contactsCursor.isAfterLast()) {
					String number = contactsCursor.getString(contactsCursor.getColumnIndex("data1"));
					String name = contactsCursor.getString(contactsCursor.getColumnIndex("display_name"));
					if (number != null) {
						contactNames.put(MessageUtils.trimPhoneNumberByCountry(simCountryIso, number.replaceAll("\\D+", "")), name);
					}
					contactsCursor.moveToNext();
				}
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int threadId = cursor.getInt(0);
				String messageCount = cursor.getString(cursor.getColumnIndex("message_count"));
				boolean hasDraft = MessageThreads.getInstance(0).hasDraft((long) threadId);
				boolean hasAttachment = cursor.getInt(cursor.getColumnIndex("has_attachment")) == 1;
				// Threads with no messages are kept only if they have a draft or an attachment.
				if (!messageCount.equals("0") || hasDraft || hasAttachment) {
					ConversationItem item = new ConversationItem();
					item.setThreadId(threadId);
					// setLocked gets whether the thread's read column equals 0.
					item.setLocked(cursor.getInt(cursor.getColumnIndex("read")) == 0);
					String recipientIds = cursor.getString(3);
					List recipients = AddressLookup.getInstance(0).resolve(recipientIds);
					boolean isGroup;
					String address;
					String name;
					if (recipients != null) {
						isGroup = false;
						String numbers = null;
						// Joins the digits of each recipient with underscores, and more than one
						// recipient marks a group; for example, recipients 12-34 and 56 78 give
						// 1234_5678.
						for (IdNamePair entry : (List<IdNamePair>) recipients) {
							if (entry != null && entry.name != null) {
								if (numbers != null) {
									numbers = numbers + "_" + entry.name.replaceAll("\\D+", "");
									isGroup = true;
								} else {
									numbers = entry.name.replaceAll("\\D+", "");
								}
							}
						}
						address = MessageUtils.trimPhoneNumberByCountry(simCountryIso, numbers);
						name = (String) contactNames.get(address);
						item.setAddress(address);
					} else {
						isGroup = false;
						name = null;
						address = null;
					}
					// If the callback was cleared by onDetach, the context is cast to
					// ConversationListCallback again.
					if (activityListener == null) {
						activityListener = (ConversationListCallback) context;
					}
					// A thread is dropped only when the callback exists, reports isEmpty, and its
					// address is found by PrivateBoxChecker.isExistPhone.
					if (activityListener == null || !activityListener.isEmpty()
							|| !PrivateBoxChecker.isExistPhone(address)) {
						boolean hasName = !TextUtils.isEmpty(name);
						if (collapseUnnamedContacts) {
							// Threads with one unnamed recipient go only to the stranger list;
							// named senders and groups go to the main list.
							if (!hasName && !isGroup) {
								hasSecureBox = true;
								strangerList.add(item);
							} else {
								list.add(item);
							}
						} else if (!hasName && !isGroup) {
							list.add(item);
							strangerList.add(item);
						} else {
							list.add(item);
						}
					}
				}
				cursor.moveToNext();
			}
			// One entry at the top of the main list stands for all unnamed senders.
			if (hasSecureBox && strangerList.size() > 0) {
				// The group entry takes its date and snippet from the first thread in the stranger
				// list.
				Conversation conversation = Conversation.get(context,
						((ConversationItem) strangerList.get(0)).getThreadId(), false);
				if (conversation != null) {
					ConversationItem strangerGroup = new ConversationItem();
					strangerGroup.setTimestamp(conversation.getDate());
					strangerGroup.setThreadId(-2);
					strangerGroup.setDisplayName(conversation.getSnippet());
					list.add(0, strangerGroup);
				}
			}
			strangerConversations.clear();
			strangerConversations.addAll(strangerList);
			if (collapseUnnamedContacts) {
				ArrayList strangers = strangerConversations;
				if (strangers != null) {
					// Adds up unread SMS and MMS in the stranger threads; any unread message turns
					// on ConversationAdapter.setShowDetails in main mode.
					int unreadCount = 0;
					if (strangers.size() > 0) {
						unreadCount = countUnreadMessages(Uri.parse("content://sms"), strangers)
								+ countUnreadMessages(Uri.parse("content://mms"), strangers);
					}
					if (!isStrangerMode && collapseUnnamedContacts && conversationAdapter instanceof ConversationAdapter) {
						ConversationAdapter.setShowDetails(unreadCount > 0);
					}
				}
			}
			if (contactsCursor != null) {
				contactsCursor.close();
			}
			if (contactNames.size() > 0) {
				contactNames.clear();
			}
		} else {
			// Without collapsing, every kept thread goes to the main list, and its address is the
			// joined digits with no country trimming.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int threadId = cursor.getInt(0);
				String messageCount = cursor.getString(cursor.getColumnIndex("message_count"));
				boolean hasDraft = MessageThreads.getInstance(0).hasDraft((long) threadId);
				boolean hasAttachment = cursor.getInt(cursor.getColumnIndex("has_attachment")) == 1;
				if (!messageCount.equals("0") || hasDraft || hasAttachment) {
					ConversationItem item = new ConversationItem();
					item.setThreadId(threadId);
					item.setLocked(cursor.getInt(cursor.getColumnIndex("read")) == 0);
					String recipientIds = cursor.getString(3);
					List recipients = AddressLookup.getInstance(0).resolve(recipientIds);
					if (recipients != null) {
						String numbers = null;
						for (IdNamePair entry : (List<IdNamePair>) recipients) {
							if (entry != null && entry.name != null) {
								if (numbers != null) {
									numbers = numbers + "_" + entry.name.replaceAll("\\D+", "");
								} else {
									numbers = entry.name.replaceAll("\\D+", "");
								}
							}
						}
						item.setAddress(numbers);
					}
					list.add(item);
				}
				cursor.moveToNext();
			}
		}
		conversations.addAll(list);
		// Pinned threads are moved to the top of each list before the ad header goes in, so the
		// header ends up above them.
		if (hasAddresses && addresses != null) {
			if (conversations.size() > 0) {
				moveAddressesToFront(conversations);
			}
			if (strangerConversations.size() > 0) {
				moveAddressesToFront(strangerConversations);
			}
		}
		if (isAdLoaded) {
			insertHeader(conversations);
		}
		// Sends the cursor as message 1 to messageHandler; the cursor stays open here and is
		// closed by whichever code receives it.
		Message message = messageHandler.obtainMessage();
		message.what = 1;
		message.obj = cursor;
		messageHandler.sendMessage(message);
		if (list.size() > 0) {
			list.clear();
		}
		if (strangerList.size() > 0) {
			strangerList.clear();
		}
	}

	/**
	 * Adds an empty item with id -1 at the top of a non-empty list, unless the first item is
	 * already one, so repeated calls add only one header.
	 */
	static void insertHeader(final ArrayList list) {
		if (list != null && list.size() > 0) {
			ConversationItem first = (ConversationItem) list.get(0);
			if (first != null) {
				if (first.getThreadId() != -1) {
					ConversationItem header = new ConversationItem();
					header.setThreadId(-1);
					list.add(0, header);
				}
			}
		}
	}

	/**
	 * Marks matching items and collects them in the order of the pinned addresses, then moves each
	 * to index 0. The last one collected therefore ends up first: pins A then B leave B above A.
	 */
	final void moveAddressesToFront(final ArrayList list) {
		// addresses must not be null here; callers check hasAddresses and addresses before
		// calling.
		String[] addrStrs = addresses.split(MessageUtils.separator);
		ArrayList tempArr = new ArrayList();
		try {
			for (String addr : addrStrs) {
				if (!TextUtils.isEmpty(addr)) {
					for (int i = 0; i < list.size(); i++) {
						ConversationItem item = (ConversationItem) list.get(i);
						String address = item.getAddress();
						if (address != null) {
							if (address.equals(addr)) {
								item.setMarked(true);
								tempArr.add(item);
							}
						}
					}
				}
			}
			for (Object o : tempArr) {
				ConversationItem ci = (ConversationItem) o;
				list.remove(ci);
				list.add(0, ci);
			}
		} finally {
			tempArr.clear();
		}
	}

	/**
	 * Reads the thread_id of every unread row at uri, then rewinds the cursor for each item and
	 * counts the rows whose id matches, skipping ids of 0 or less.
	 */
	private int countUnreadMessages(final Uri uri, final ArrayList list) {
		int unreadCount = 0;
		Cursor cursor = SmsMmsDbManager.query2(getActivity(), uri,
				new String[] { "thread_id" },
				"read=0", null, null, 0);
		if (cursor != null) {
			try {
				Iterator iterator = list.iterator();
				int threadId = 0;
				while (iterator.hasNext()) {
					cursor.moveToFirst();
					ConversationItem item = null;
					try {
						// Returns 0 if the list changes during the walk, instead of an incomplete
						// count.
						item = (ConversationItem) iterator.next();
					} catch (ConcurrentModificationException e) {
						DebugLog.traceDebug("getStrangerMessageUnreadCount---ConcurrentModificationException");
						return 0;
					}
					if (item != null) {
						threadId = item.getThreadId();
						while (!cursor.isAfterLast()) {
							int tid = cursor.getInt(0);
							if (tid > 0) {
								if (tid == threadId) {
									unreadCount++;
								}
							}
							cursor.moveToNext();
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return unreadCount;
	}

	void onConversationsLoaded(Cursor cursor) {
		Activity activity = getActivity();
		if (activity != null && cursor != null) {
			// The first load after onStart posts scrollRunnable and marks all threads seen; later
			// loads skip this step.
			if (needsInit) {
				needsInit = false;
				if (firstLoadHandler != null && scrollRunnable != null) {
					firstLoadHandler.post(scrollRunnable);
				}
				Conversation.markAllSeen(activity, 0);
			}
			// Restores the position saved in onPause or onSaveInstanceState once, then resets it
			// to -1 so later loads keep the user's current scroll.
			if (lastListPosition != -1 && listView != null) {
				listView.setSelectionFromTop(lastListPosition, lastListOffset);
				lastListPosition = -1;
			}
			if (conversationAdapter != null) {
				conversationAdapter.refreshTimeFormat();
				conversationAdapter.notifyDataSetChanged();
			}
			isUnreadQueried = false;
			isLoaded = true;
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Removes the selected threads from the shown list at once, then moves them to the private box
	 * one by one, with this fragment as callback. The selection must hold at least one id, because
	 * the first move reads index 0.
	 */
	public final void deleteSelected(final HashSet selection) {
		final Iterator iterator = selection.iterator();
		selectedThreadIds = new ArrayList();
		while (iterator.hasNext()) {
			long threadId = (Long) iterator.next();
			selectedThreadIds.add(threadId);
			if (!isStrangerMode) {
				int index = 0;
				for (ConversationItem item : (ArrayList<ConversationItem>) conversations) {
					if (item.getThreadId() == threadId) {
						index = conversations.indexOf(item);
					}
				}
				conversations.remove(index);
			} else {
				int index = 0;
				for (ConversationItem item : (ArrayList<ConversationItem>) strangerConversations) {
					if (item.getThreadId() == threadId) {
						index = strangerConversations.indexOf(item);
					}
				}
				strangerConversations.remove(index);
			}
		}
		// For example, 3 selected ids give selectedIndex 2, so onDone advances through indexes 1
		// and 2 before it refreshes.
		selectedIndex = selectedThreadIds.size() - 1;
		deleteIndex = 0;
		MessageUtils.moveThreadToPrivateBox(getActivity(), ((Long) selectedThreadIds.get(deleteIndex)).longValue(), 0, this);
	}

	void log(String format, Object... args) {
		String message = String.format(format, args);
		DebugLog.traceInfo("[" + Thread.currentThread().getId() + "] " + message);
	}

	@Override
	public final void onDone() {
		// When the last thread has been moved, clears the blacklist cache, reloads conversations,
		// updates notifications and the widget, and starts a new query.
		if (deleteIndex == selectedIndex) {
			BlacklistEntry.clearAll(getActivity());
			Conversation.preload(getActivity(), 0);
			MessagingNotification.updateNotification(getActivity(), -2L, false, 0);
			queryConversations();
			MmsWidgetProvider.sendDatasetChangedBroadcast(getActivity());
			isQueryPending = false;
		} else {
			deleteIndex++;
			MessageUtils.moveThreadToPrivateBox(getActivity(), ((Long) selectedThreadIds.get(deleteIndex)).longValue(), 0, this);
		}
	}

	public final void setAdBean(com.dorverix.ad.AdInfo bean) {
		// A null bean, or stranger mode, clears any ad from the adapter.
		if (bean != null && !isStrangerMode) {
            DebugLog.traceWarn("setAdBean--type:" + bean.source);
            if (conversationAdapter != null) {
                final Context context = getActivity();
                if (context != null && context.getApplicationContext() != null) {
                	// A native ad object is created once and reused; it is attached to the adapter
                	// only if the adapter has none yet, and is loaded again on every call.
                	if (bean.source == AdSource.FACEBOOK) {
                		if (facebookAd == null) {
        					facebookAd = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
        					facebookAd.setAdListener(new FbAdListener(this, context, bean));
                		}
                		if (conversationAdapter != null && conversationAdapter.getFacebookAd() == null) {
                			conversationAdapter.setFacebookAd(facebookAd);
                		}
    					facebookAd.loadAd();
                	} else if (bean.source == AdSource.BAT) {
                		long delay = 0;
                		// When pinned addresses exist, the ad load waits 200ms instead of starting
                		// at once.
                		if (hasAddresses) {
                			delay = 200;
                		}
                		new Handler().postDelayed(new BatAdLoadTask(this, context), delay);
                	}
                }
            } else {
            	// Without an adapter yet, the bean is stored and adRunnable runs again after
            	// 100ms.
            	adBean = bean;
            	if (conversationAdapter == null) {
            		adHandler.postDelayed(adRunnable, 100);
            	}
				isAdLoaded = false;
            }
		} else {
			adBean = null;
			if (conversationAdapter != null) {
				conversationAdapter.setAdData((com.dorverix.ad.AdInfo) null);
			}
		}
	}

	/**
	 * Picks the ad at index from the filtered list and stores the next index, so the following
	 * load shows the next ad in turn.
	 */
	com.dorverix.ad.AdInfo createAdBean(Context context, List ads, int index) {
		if (ads == null || ads.isEmpty()) {
			return null;
		}
		// Stores the next index modulo the list size, so with 3 ads, index 2 stores 0 and the next
		// load starts over at the first ad.
		com.dorverix.ad.AdRecorder.recordIndex(context, (index + 1) % ads.size());
		return (com.dorverix.ad.AdInfo) ads.get(index);
	}

	void applyLoadedAd(Context context, com.dorverix.ad.AdInfo bean) {
		adBean = bean;
		if (conversationAdapter != null) {
			conversationAdapter.setAdData(bean);
		}
		// The header row goes in now only if the list has already loaded or app lock is on;
		// otherwise isAdLoaded makes the next load insert it.
		if (isLoaded || com.dorverix.security.AppLockManager.isLockEnabled(context)) {
			insertHeader(conversations);
			conversationAdapter.notifyDataSetChanged();
		}
		isAdLoaded = true;
	}

	public final void markAllRead() {
		Context context = getActivity();
		if (context != null) {
			ArrayList selectedList = null;
			boolean hasSelects = false;
			// In stranger mode only threads in the stranger list are updated; in main mode every
			// unread thread is updated.
			if (isStrangerMode) {
				if (strangerConversations != null) {
					if (strangerConversations.size() > 0) {
						hasSelects = true;
						// Collect the stranger thread ids
						selectedList = new ArrayList();
						for (ConversationItem item : (ArrayList<ConversationItem>)strangerConversations) {
							selectedList.add(item.getThreadId());
						}
					}
				}
			}
			ArrayList<Integer> threadIds = null;
			// Finds the ids of unread threads, then sets read and seen to 1 on each positive id,
			// limited by unreadSelection, and queries again once this is done.
			Cursor cursor = SmsMmsDbManager.query2(context, Conversation.CONTENT_URI,
					projection, "read = ? ", new String[] { "0" },
					null, 0);
			if (cursor != null && cursor.getCount() > 0) {
				threadIds = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					threadIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
				}
				if (threadIds.size() > 0) {
					ContentValues values = new ContentValues(2);
					values.put("read", 1);
					values.put("seen", 1);
					for (int threadId : threadIds) {
						if (threadId > 0) {
							if (hasSelects) {
								if (selectedList != null) {
									if (selectedList.size() > 0) {
										if (selectedList.contains(threadId)) {
											SmsMmsDbManager.update2(
													context,
													ContentUris.withAppendedId(com.android.internal.telephony.Threads.CONTENT_URI, threadId),
													values, unreadSelection, null, 0);
										} else {
											continue;
										}
									}
								}
							} else {
								SmsMmsDbManager.update2(
										context,
										ContentUris.withAppendedId(com.android.internal.telephony.Threads.CONTENT_URI, threadId),
										values, unreadSelection, null, 0);
							}
						}
					}
					// Trigger a refresh when all threads are marked read.
					queryConversations();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Removes the ad header and detaches the adapter so that the static list view does not
		// keep this fragment's views.
		removeAdEntry();
		if (emptyView != null) {
			emptyView.removeAllViews();
			emptyView = null;
		}
		if (listView != null) {
			listView.setBaseAdapter((BaseAdapter) null);
			listView = null;
		}
		composeButton = null;
	}

	@Override
	public final void onAdReady() {
        // Removes the ad header row and clears the adapter's ad data, then redraws the list.
        removeAdEntry();
        if (conversationAdapter != null) {
            conversationAdapter.setAdData((com.dorverix.ad.AdInfo) null);
            conversationAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * Searches the whole main list for the -1 header and removes the last one found, which also
	 * clears the ad state so the next load adds no header.
	 */
	private void removeAdEntry() {
        if (!isStrangerMode && conversations != null) {
            if (conversations.size() > 0) {
                int headerIndex = -1;
                for (int i = 0; i < conversations.size(); i++) {
                    ConversationItem item = (ConversationItem) conversations.get(i);
                    if (item.getThreadId() == -1) {
                        headerIndex = i;
                    }
                }
                if (headerIndex != -1) {
                    conversations.remove(headerIndex);
                    adBean = null;
                    isAdLoaded = false;
                }
            }
        }
	}
	
	public final void setBatAdData(BatNativeAd ad, Ad adInfo) {
		if (conversationAdapter != null) {
			conversationAdapter.setBatAd(ad);
			conversationAdapter.setBatAdInfo(adInfo);
		}
	}

	@Override
	public final void onAdClicked() {
        // Same cleanup as onAdReady, and it also resets the main-view entry count in MessageUtils.
        removeAdEntry();
        if (conversationAdapter != null) {
            conversationAdapter.setAdData((com.dorverix.ad.AdInfo) null);
            conversationAdapter.notifyDataSetChanged();
        }
        MessageUtils.resetMainViewEntryTimes(MmsApp.getInstance());
	}

	/**
	 * Walks the list from index, skipping placements that AdChecker blocks, and wraps to 0 at the
	 * end. The first unblocked ad is returned and index + 1 is stored.
	 */
	final com.dorverix.ad.AdInfo findDisplayableAd(final Context context,
			final List adList, int index) {
		com.dorverix.ad.AdInfo adInfo = null;
		while (context != null && adList != null && adList.size() != 0) {
			adInfo = (com.dorverix.ad.AdInfo) adList.get(index);
			boolean adBlocked = AdChecker.isAdBlocked(context,
					adInfo.placementId);
			// adIndex is a field that this method never resets, so skips add up across calls. With
			// 2 blocked ads and adIndex 0, it skips index 0 then 1, wraps, and returns null when
			// adIndex reaches 2.
			if (adBlocked && adIndex >= adList.size()) {
				adInfo = null;
				break;
			}
			if (!adBlocked) {
				AdRecorder.recordIndex(context, index + 1);
				break;
			}
			index++;
			if (adList.size() > index) {
				adIndex++;
			} else {
				if (adList.size() > 0) {
					adIndex++;
				} else {
					adInfo = null;
					AdRecorder.recordIndex(context, 0);
					break;
				}
				index = 0;
			}
		}
		return adInfo;
	}

}
