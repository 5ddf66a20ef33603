/*
 * Fills the contact list's long-press menu with the configure (id 2) and delete (id 1) entries
 * that ContactsFragment.onContextItemSelected handles.
 */
package com.dorverix.smspopup.ui;

import android.view.ContextMenu;
import android.view.View;

import com.dorverix.R;

final class ContactsContextMenuListener
  implements View.OnCreateContextMenuListener
{
  final ContactsFragment fragment;
  
  ContactsContextMenuListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    menu.add(0, 2, 0, R.string.menu_contact_config);
    menu.add(0, 1, 0, R.string.menu_contact_delete);
  }
}
