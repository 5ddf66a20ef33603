/*
 * When a search suggestion is picked, builds a lookup uri from the contact's number and name and
 * opens ConfigContactsActivity with it. It then clears the search field.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.dorverix.smspopup.provider.RemindersProvider;

final class SuggestionClickListener
  implements AdapterView.OnItemClickListener
{
  final ContactsFragment fragment;
  private final AutoCompleteTextView searchView;
  
  SuggestionClickListener(ContactsFragment fragment, AutoCompleteTextView searchView)
  {
    this.fragment = fragment;
    this.searchView = searchView;
  }
  
  public final void onItemClick(AdapterView parent, View v, int position, long id)
  {
    Cursor cursor = (Cursor)fragment.suggestionAdapter.getItem(position);
    // Reads column 2 as the phone number and column 0 as the name, so it depends on the order of
    // the suggestion cursor's projection.
    String phoneNumber = cursor.getString(2);
    String name = cursor.getString(0);
    Uri contactUri = RemindersProvider.getLookupUri(phoneNumber, name);
    Intent intent = ConfigContactsActivity.createIntent(fragment.getActivity(), contactUri);
    fragment.startActivity(intent);
    // Clearing the text after launching leaves the search empty when the user returns.
    searchView.setText("");
  }
}
