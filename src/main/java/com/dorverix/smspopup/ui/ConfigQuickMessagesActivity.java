/*
 * Lets the user list, add, edit, delete and pick a default quick message, all stored through the
 * QuickMessageUris content provider. onResume binds the list to a fresh provider query. Taps and
 * context-menu picks either open one of two managed dialogs or call the provider directly. The
 * static selectedId carries the chosen row id from the click handlers into onPrepareDialog, so it
 * must be set before showDialog opens the edit dialog. The static helpers take the activity as an
 * argument so that separate dialog listener classes can run database changes and toasts through
 * it.
 */
package com.dorverix.smspopup.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.smspopup.controls.CharCounter;
import com.dorverix.smspopup.provider.QuickMessageUris;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.util.AppLockManager;
import com.dorverix.util.MessageUtils;

public class ConfigQuickMessagesActivity extends AppCompatActivity
		implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Both dialog bodies are inflated once in onCreate from the same layout and are reused each
	 * time their dialog is shown, so their inputs keep their text until onPrepareDialog resets it.
	 */
	private View addDialogView, editDialogView;
	EditText addInput, editInput;
	private TextView addCounter, editCounter;
	private ListView messageList;
	/**
	 * Row id of the message being edited, as a string. It is static, so every instance of this
	 * activity shares it.
	 */
	static String selectedId;
	/**
	 * Looked up lazily by showKeyboard and then kept for later calls.
	 */
	private InputMethodManager inputMethodManager;
    private Toolbar toolbar;

    @Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quickmessage_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
		messageList = (ListView) findViewById(R.id.quickmessage_list);
		registerForContextMenu(messageList);
		// Without an action bar there is no Add menu item, so a clickable header row takes its
		// place at list position 0. Its adapter id is -1, which the context-menu code uses to skip
		// it.
		if (!AvatarImageLoader.hasActionBar()) {
			TextView v = new TextView(this);
			v.setText(R.string.quickmessage_add);
			v.setTextSize(AvatarImageLoader.dipToPixels(getResources(), 13));
			int padding = AvatarImageLoader.dipToPixels(getResources(), 10);
			v.setPadding(padding, padding, padding, padding);
			messageList.addHeaderView(v, null, true);
		}
		LayoutInflater factory = LayoutInflater.from(this);
		addDialogView = factory.inflate(R.layout.view_dialog_quickmessage, null);
		editDialogView = factory.inflate(R.layout.view_dialog_quickmessage, null);
		addInput = (EditText) addDialogView.findViewById(R.id.message_input);
		editInput = (EditText) editDialogView.findViewById(R.id.message_input);
		addCounter = (TextView) addDialogView.findViewById(R.id.message_counter);
		editCounter = (TextView) editDialogView.findViewById(R.id.message_counter);
		// Each input gets its own counter, so typing in one dialog never changes the other
		// dialog's label.
		addInput.addTextChangedListener(new CharCounter(addCounter));
		editInput.addTextChangedListener(new CharCounter(editCounter));
		// Both inputs share onEditorAction, which moves focus down on a hardware Enter.
		addInput.setOnEditorActionListener(this);
		editInput.setOnEditorActionListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setTitle(R.string.configure_quickmessages_title);
        Drawable sw = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationIcon(sw);
        MessageUtils.applyThemeBackground(this, toolbar);
		AppLockManager.onActivityResumed(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLockManager.onActivityPaused(this);
	}

	public void onClickBack(View view) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLockManager.onAppResumed(this);
		// The query runs on every resume, so changes made elsewhere show up on return. The cursor
		// is handed to the activity, which manages its lifecycle.
		Cursor cursor = getContentResolver().
				query(QuickMessageUris.CONTENT_URI, null, null, null, null);
		startManagingCursor(cursor);
		if (cursor != null) {
			// SimpleCursorAdapter needs the _id column for item ids. Only the first column has a
			// matching view, so only the message text is shown.
			String[] fieldsToDisplay = { "quickmessage_message", "_id" };
			int[] viewsToFill = { android.R.id.text1 };
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.list_item_quickmessage, cursor, fieldsToDisplay, viewsToFill);
			messageList.setAdapter(adapter);
			messageList.setOnItemClickListener(this);
		}
		// onPause makes the same two calls with their order swapped.
		com.b.a.b_2.a(LOG_TAG);
		com.b.a.b_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.b(LOG_TAG);
		com.b.a.b_2.a(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position 0 is the header only when onCreate added it. Otherwise the row id from the
		// cursor's _id column becomes selectedId before the edit dialog opens.
		if (position == 0 && !AvatarImageLoader.hasActionBar()) {
			// The "Add new quickmessage" item.
			showDialog(DIALOG_ADDMESSAGE_ID);
		} else {
			selectedId = String.valueOf(id);
			showDialog(DIALOG_EDITMESSAGE_ID);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first stops repeated calls from stacking duplicate Add items.
		menu.clear();
		menu.add(Menu.NONE, R.id.menu_add, Menu.NONE, R.string.quickmessage_add)
			.setIcon(R.drawable.ic_add_blue)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add case falls into the default break, so it and the home case both still return the
		// superclass result.
		switch (item.getItemId()) {
			case R.id.menu_add:
				showDialog(DIALOG_ADDMESSAGE_ID);
			default:
				break;
            case android.R.id.home:
                this.finish();
                break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header row reports id -1, so long-pressing it gets no menu items. The same check
		// guards onContextItemSelected.
		if (info.id != -1) {
			menu.add(Menu.NONE, CONTEXT_MENU_EDIT_ID, Menu.NONE, R.string.quickmessage_edit);
			menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ID, Menu.NONE, R.string.quickmessage_delete);
			menu.add(Menu.NONE, CONTEXT_MENU_DEFAULT_ID, Menu.NONE, R.string.quickmessage_default);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info.id != -1) {
			String messageId = String.valueOf(info.id);
			switch (item.getItemId()) {
				case CONTEXT_MENU_EDIT_ID:
					selectedId = messageId;
					showDialog(DIALOG_EDITMESSAGE_ID);
					handled = true;
					break;
				case CONTEXT_MENU_DELETE_ID:
					deleteMessage(messageId);
					handled = true;
					break;
				case CONTEXT_MENU_DEFAULT_ID:
					// The set-as-default URI is updated with no values. Success means exactly one
					// changed row; any other count, including zero, shows the fault toast.
					int count = getContentResolver().update(
							QuickMessageUris.getSetAsDefaultUri(messageId), null, null, null);
					if (1 == count) {
						showToast(R.string.quickmessage_settodefaulted);
					} else {
						showToast(R.string.quickmessage_update_fault);
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity calls this once per id and caches the dialog for later shows, leaving
		// per-show setup to onPrepareDialog. An unknown id returns null, and both dialogs share
		// one dismiss listener.
		Dialog dialog = null;
		QuickMessagesDismissListener dismissListener = new QuickMessagesDismissListener(this);
		switch (id) {
			case DIALOG_ADDMESSAGE_ID:
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.quickmessage_add)
						.setView(addDialogView)
						.setPositiveButton(R.string.quickmessage_save,
								new QuickMessagesSaveListener(this))
						.setNegativeButton(android.R.string.cancel, null)
						.setOnCancelListener(new QuickMessagesCancelListener(this))
						.create();
				dialog.setOnDismissListener(dismissListener);
				break;
			case DIALOG_EDITMESSAGE_ID:
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.quickmessage_edit_title)
						.setView(editDialogView)
						.setPositiveButton(R.string.menu_save,
								new QuickMessagesAddListener(this))
						.setNeutralButton(getString(R.string.quickmessage_delete),
								new QuickMessagesDeleteListener(this))
						.setNegativeButton(android.R.string.cancel, null)
						.setOnCancelListener(new QuickMessagesEditCancelListener(this))
						.create();
				dialog.setOnDismissListener(dismissListener);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_ADDMESSAGE_ID:
				// Cleared on every show, because the reused add view would otherwise still hold
				// the last typed text.
				addInput.setText("");
				addInput.requestFocus();
				showKeyboard();
				break;
			case DIALOG_EDITMESSAGE_ID:
				// Reads the message fresh from the provider using selectedId and puts the cursor
				// after the text. If the row is gone, the field is emptied rather than keeping the
				// previous edit's text.
				String messageId = selectedId;
				Cursor cursor = getContentResolver().query(
						QuickMessageUris.getContentUri(messageId), null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String message = cursor.getString(
							cursor.getColumnIndexOrThrow("quickmessage_message"));
					editInput.setText(message);
					editInput.setSelection(message.length());
				} else {
					editInput.setText("");
				}
				if (cursor != null) {
					cursor.close();
				}
				editInput.requestFocus();
				showKeyboard();
				break;
		}
	}

	// -------------------------------------------------------
	// Database operations
	// -------------------------------------------------------

	static boolean updateMessage(ConfigQuickMessagesActivity activity, String id, String message) {
		// A blank or whitespace-only message, such as "  ", is skipped with no toast and returns
		// false. Otherwise success needs exactly one updated row, and a toast reports either
		// outcome.
		boolean updated = false;
		if (message.trim().length() != 0) {
			ContentValues values = new ContentValues();
			values.put("quickmessage_message", message);
			if (activity.getContentResolver().update(
					QuickMessageUris.getContentUri(id), values, null, null) == 1) {
				updated = true;
			}
			if (updated) {
				activity.showToast(R.string.quickmessage_updated);
			} else {
				activity.showToast(R.string.quickmessage_update_fault);
			}
		}
		return updated;
	}

	static boolean removeMessage(ConfigQuickMessagesActivity activity, String id) {
		// Static entry point for the listener classes, since deleteMessage is private.
		return activity.deleteMessage(id);
	}

	private boolean deleteMessage(String id) {
		ContentResolver resolver = getContentResolver();
		// True only when exactly one row is removed; zero rows gives the fault toast.
		boolean deleted = 1 == resolver.delete(
				QuickMessageUris.getContentUri(id), null, null);
		if (deleted) {
			showToast(R.string.quickmessage_deleted);
		} else {
			showToast(R.string.quickmessage_update_fault);
		}
		return deleted;
	}

	/** Inserts a new quick message and returns its id, or null if nothing was added. */
	static String addMessage(ConfigQuickMessagesActivity activity, String message) {
		String newId = null;
		// Whitespace-only input returns null with no toast. A null URI from the insert shows the
		// fault toast and also returns null.
		if (message.trim().length() != 0) {
			ContentValues values = new ContentValues();
			values.put("quickmessage_message", message);
			Uri uri = activity.getContentResolver().insert(QuickMessageUris.CONTENT_URI, values);
			if (uri == null) {
				activity.showToast(R.string.quickmessage_update_fault);
			} else {
				activity.showToast(R.string.quickmessage_added);
				newId = QuickMessageUris.getMessageId(uri);
			}
		}
		return newId;
	}

	private void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	// -------------------------------------------------------
	// View.OnEditorActionListener
	// -------------------------------------------------------

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		// Only a real key event without Shift moves focus to the next view below and returns true
		// to consume the event. Shift+Enter, an IME action with a null event, or no view below all
		// return false, so default handling applies.
		if (keyEvent != null && !keyEvent.isShiftPressed()) {
			if (v != null) {
				View next = v.focusSearch(View.FOCUS_DOWN);
				if (next != null) {
					next.requestFocus();
					return true;
				}
			}
		}
		return false;
	}

	private void showKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		// toggleSoftInput flips the current keyboard state rather than only showing the keyboard.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	static void hideSoftInput(ConfigQuickMessagesActivity activity) {
		// Sets the activity window's soft input mode to always hidden instead of calling
		// InputMethodManager.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// -------------------------------------------------------
	// Data
	// -------------------------------------------------------

	private static final String LOG_TAG = "ConfigQuickMessagesActivity";

	/**
	 * Dialog ids and context-menu item ids are separate namespaces, so their shared values 1 and 2
	 * do not clash.
	 */
	private static final int DIALOG_ADDMESSAGE_ID = 1;
	private static final int DIALOG_EDITMESSAGE_ID = 2;

	private static final int CONTEXT_MENU_DELETE_ID = 1;
	private static final int CONTEXT_MENU_EDIT_ID = 2;
	private static final int CONTEXT_MENU_DEFAULT_ID = 3;

}
