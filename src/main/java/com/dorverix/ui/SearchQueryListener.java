/*
 * Sends a submitted search query to SearchActivity as the "query" extra and collapses the search
 * item; typing alone does nothing.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
   final MainActivity activity;

   SearchQueryListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final boolean onQueryTextChange(String newText) {
      return false;
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      Intent intent = new Intent();
      intent.setClass(this.activity, SearchActivity.class);
      intent.putExtra("query", query);
      this.activity.startActivity(intent);
      if(this.activity.searchMenuItem != null) {
         this.activity.searchMenuItem.collapseActionView();
      }

      // Returning true marks the submit as handled, so SearchView skips its own default action.
      return true;
   }
}
