/*
 * Array adapter that binds NavigationItems into rows inflated from the layout given by the
 * fragment. It reads each item and the themed text colour from the owning fragment.
 */
package com.dorverix.drawerlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;

import java.util.List;

final class NavigationItemAdapter extends ArrayAdapter {
    final NavigationFragment fragment;
    private int layoutRes;

    public NavigationItemAdapter(NavigationFragment fragment, Context context, int layoutRes, List<NavigationItem> items) {
        super(context, layoutRes, items);
        this.fragment = fragment;
        this.layoutRes = layoutRes;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        if (convertView == null) {
            int i = layoutRes;
            LayoutInflater layoutInflater = (LayoutInflater)fragment.getActivity().getSystemService("layout_inflater");
            view = layoutInflater.inflate(i, null);
        } else {
            view = convertView;
        }
        TextView textView = (TextView)view.findViewById(R.id.nav_txt);
        // Reads the fragment's list directly; it is the same list the adapter was built with, so
        // positions match getCount.
        NavigationItem item = (NavigationItem) fragment.items.get(position);
        if (textView != null) {
            if(fragment.theme.isActive()){
                textView.setTextColor(this.fragment.textColor);
            }
            textView.setText(item.title);
        }
        ImageView imageView = (ImageView)view.findViewById(R.id.nav_img);
        // A null icon clears the image view, so a recycled row shows no stale icon.
        if (imageView != null) {
            imageView.setImageDrawable(item.icon);
        }
        return view;
    }
}
