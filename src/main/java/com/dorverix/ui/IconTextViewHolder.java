/*
 * Looks up a row's label and icon views on first request and caches them, so later binds of a
 * recycled row reuse the views already found.
 */
package com.dorverix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;

final class IconTextViewHolder {
   private ImageView imageView;
   private TextView textView;
   private View view;

   public IconTextViewHolder(View view) {
      this.view = view;
   }

   public final TextView getTextView() {
      // A null result from findViewById is not cached, so a missing view is searched again on each
      // call.
      if(this.textView == null) {
         TextView found = (TextView)this.view.findViewById(R.id.icon_text_label);
         this.textView = found;
      }

      return this.textView;
   }

   public final ImageView getImageView() {
      if(this.imageView == null) {
         ImageView found = (ImageView)this.view.findViewById(R.id.setting_icon);
         this.imageView = found;
      }

      return this.imageView;
   }
}
