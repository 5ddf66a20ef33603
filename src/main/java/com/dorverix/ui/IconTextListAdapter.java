/*
 * Binds IconTextItem objects to rows from icon_text_list_item. It stores an IconTextViewHolder in
 * each new row's tag so recycled rows skip repeated view lookups.
 */
package com.dorverix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import java.util.List;

public class IconTextListAdapter extends ArrayAdapter {
   /**
    * Holds only the holder of the row most recently bound and is overwritten on every getView
    * call.
    */
   private IconTextViewHolder holder;
   protected LayoutInflater inflater;

   public IconTextListAdapter(Context context, List items) {
      super(context, R.layout.icon_text_list_item, items);
      // The system service asked for is the layout inflater; it is kept in a protected field that
      // subclasses can use.
      LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.inflater = layoutInflater;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null) {
         View view = this.inflater.inflate(R.layout.icon_text_list_item, parent, false);
         IconTextViewHolder viewHolder = new IconTextViewHolder(view);
         this.holder = viewHolder;
         view.setTag(this.holder);
         convertView = view;
      } else {
         // Recycled rows must have been created by this method, since their tag is cast to
         // IconTextViewHolder.
         IconTextViewHolder viewHolder = (IconTextViewHolder)convertView.getTag();
         this.holder = viewHolder;
      }

      TextView textView = this.holder.getTextView();
      String label = ((IconTextItem)this.getItem(position)).getLabel();
      textView.setText(label);
      ImageView imageView = this.holder.getImageView();
      int iconResId = ((IconTextItem)this.getItem(position)).getIconResId();
      imageView.setImageResource(iconResId);
      return convertView;
   }
}
