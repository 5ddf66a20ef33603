/*
 * Recycles row views where possible and fills each with a report's address, status and timestamp.
 */
package com.dorverix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorverix.R;
import java.util.List;

/**
 * Binds DeliveryReportItem items into DeliveryReportListItem rows.
 */
public final class DeliveryReportAdapter extends ArrayAdapter {
   public DeliveryReportAdapter(Context context, List reports) {
      // Items must be DeliveryReportItem objects, since getView casts each one.
      super(context, R.layout.delivery_report_list_item, R.id.recipient, reports);
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      DeliveryReportItem entry = (DeliveryReportItem)this.getItem(position);
      DeliveryReportListItem listItem;
      if(convertView == null) {
         LayoutInflater inflater = LayoutInflater.from(this.getContext());
         listItem = (DeliveryReportListItem)inflater.inflate(R.layout.delivery_report_list_item, parent, false);
      } else if(convertView instanceof DeliveryReportListItem) {
         listItem = (DeliveryReportListItem)convertView;
      } else {
         // A recycled view of another type is returned as is, without binding this position's
         // report.
         return convertView;
      }

      listItem.bindReport(entry.address, entry.status, entry.timestamp);
      return listItem;
   }
}
