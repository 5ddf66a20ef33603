/*
 * Provides the four fixed rows of IndividualSettingActivity's settings list: popup settings,
 * wallpaper, block and mute. The first row has no switch. The other three show a switch whose
 * checked value comes from the activity's states at the same position. Child views are found
 * through ViewHolderUtil, which caches them in the row's tag.
 */
package com.dorverix.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;

final class IndividualSettingsAdapter extends BaseAdapter {
   final IndividualSettingActivity activity;

   IndividualSettingsAdapter(IndividualSettingActivity individualSettingActivity) {
      super();
      this.activity = individualSettingActivity;
   }

   @Override
   public final int getCount() {
      // The count is fixed at 4 to match cases 0 to 3 in getView, so adding a row means changing
      // both.
      return 4;
   }

   @Override
   public final Object getItem(int position) {
      // Items carry no data; the boxed position is returned, so callers tell rows apart by index.
      return Integer.valueOf(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if(convertView == null) {
         LayoutInflater inflater = LayoutInflater.from(this.activity);
         // Inflating with a null parent means the root's layout parameters from XML are not
         // applied.
         view = inflater.inflate(R.layout.individual_setting_item, (ViewGroup)null);
      }

      ImageView iconView = (ImageView)ViewHolderUtil.findCachedView(view, R.id.setting_icon);
      TextView titleView = (TextView)ViewHolderUtil.findCachedView(view, R.id.setting_title);
      SwitchCompat switchView = (SwitchCompat)ViewHolderUtil.findCachedView(view, R.id.setting_switch);
      switch(position) {
      case 0:
         titleView.setText(R.string.individual_popup_settings);
         // Recycled rows may come from any position, so each case sets the switch visibility
         // itself. Row 0 hides a switch that a recycled switch row left visible.
         switchView.setVisibility(View.GONE);
         iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_individual_popup));
         break;
      case 1:
         titleView.setText(R.string.individual_wallpaper);
         iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_individual_wallpaper));
         switchView.setChecked(this.activity.states.get(1));
         switchView.setVisibility(View.VISIBLE);
         break;
      case 2:
         titleView.setText(R.string.individual_block);
         iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_individual_block));
         switchView.setChecked(this.activity.states.get(2));
         switchView.setVisibility(View.VISIBLE);
         break;
      case 3:
         titleView.setText(R.string.individual_mute);
         iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_individual_mute));
         switchView.setChecked(this.activity.states.get(3));
         switchView.setVisibility(View.VISIBLE);
         break;
      default:
         break;
      }

      return view;
   }
}
