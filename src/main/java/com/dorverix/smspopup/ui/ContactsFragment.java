/*
 * Lists the contacts that have reminder settings and offers a search field with suggestions from
 * the system contacts. Two cursor loaders feed two adapters, with id 0 for the reminder rows and
 * id 1 for the contact suggestions. Every loader callback switches on these ids. Tapping a row
 * opens ConfigContactsActivity for that row's id. Long-pressing a row offers configure or delete
 * through context menu ids 2 and 1.
 */
package com.dorverix.smspopup.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorverix.R;
import com.dorverix.smspopup.provider.RemindersProvider;
import com.tracking.analytics.Analytics;

public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks
{
  ContactSuggestAdapter suggestionAdapter;
  private SimpleCursorAdapter contactAdapter;
  
  public final void onLoadFinished(Loader loader, Object data)
  {
    Cursor cursor = (Cursor)data;
    // Any other loader id is ignored.
    switch (loader.getId())
    {
    case 0: 
      contactAdapter.swapCursor(cursor);
      break;
    case 1: 
      suggestionAdapter.swapCursor(cursor);
    }
  }
  
  public final void onListItemClick(ListView l, View v, int position, long id)
  {
    super.onListItemClick(l, v, position, id);
    // id is the row id from the reminders cursor bound to contactAdapter.
    startActivity(ConfigContactsActivity.createIntent(getActivity(), id));
  }
  
  public final boolean onContextItemSelected(MenuItem item)
  {
    boolean handled;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    // -1 means the menu did not come from a row with an id, so nothing is handled.
    if (info.id != -1L) {
      switch (item.getItemId())
      {
      case 1: 
        // Deleting the row makes loader 0 return a new cursor only if the provider reports the
        // change; onResume also reloads it.
        getActivity().getContentResolver().delete(RemindersProvider.getContactUri(info.id), null, null);
        handled = true;
        break;
      case 2: 
        startActivity(ConfigContactsActivity.createIntent(getActivity(), info.id));
        handled = true;
        break;
      default: 
        handled = super.onContextItemSelected(item);
        break;
      }
    } else {
      handled = false;
    }
    return handled;
  }
  
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.main_list, container, false);
    ListView listCv = (ListView)view.findViewById(android.R.id.list);
    listCv.setOnCreateContextMenuListener(new ContactsContextMenuListener(this));
    // Both adapters start with no cursor and show rows once onLoadFinished swaps one in.
    suggestionAdapter = new ContactSuggestAdapter(getActivity(), null);
    AutoCompleteTextView searchContactsActv = (AutoCompleteTextView)view.findViewById(R.id.search_contacts);
    searchContactsActv.setAdapter(suggestionAdapter);
    searchContactsActv.setOnItemClickListener(new SuggestionClickListener(this, searchContactsActv));
    // Each column in from fills the view at the same index in to.
    String[] from = {"contact_displayname", "contact_summary"};
    int[] to = {android.R.id.text1, android.R.id.text2};
    contactAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_two_line, null, from, to, 0);
    setListAdapter(contactAdapter);
    // The ids passed here must match the cases in onCreateLoader, onLoadFinished and
    // onLoaderReset.
    getLoaderManager().initLoader(0, null, this);
    getLoaderManager().initLoader(1, null, this);
    return view;
  }
  
  public final void onResume()
  {
    super.onResume();
    Analytics.onPageStart("ConfigContactsActivity");
    // Restarting on every resume reloads both lists, so changes made in other screens appear when
    // the user returns.
    getLoaderManager().restartLoader(0, null, this);
    getLoaderManager().restartLoader(1, null, this);
  }
  
  public final void onPause()
  {
    super.onPause();
    Analytics.onPageEnd("ConfigContactsActivity");
  }
  
  public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.add(0, 2, 0, R.string.menu_contact_config);
    menu.add(0, 1, 0, R.string.menu_contact_delete);
  }
  
  /**
   * An unknown id returns null.
   */
  public final Loader onCreateLoader(int id, Bundle arguments)
  {
    CursorLoader loader = null;
    switch (id)
    {
    case 0: 
      // Reads every reminder row with no filter or sort order.
      Uri uri = RemindersProvider.CONTENT_URI;
      loader = new CursorLoader(getActivity(), uri, RemindersProvider.PROJECTION, null, null, null);
      break;
    case 1: 
      loader = new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI, ConfigContactsActivity.CONTACTS_PROJECTION, null, null, null);
    }
    return loader;
  }
  
  /**
   * Dropping the cursors stops the adapters from using data the loader is about to release.
   */
  public final void onLoaderReset(Loader loader)
  {
    switch (loader.getId())
    {
    case 0: 
      contactAdapter.swapCursor(null);
      break;
    case 1: 
      suggestionAdapter.swapCursor(null);
    }
  }
}
