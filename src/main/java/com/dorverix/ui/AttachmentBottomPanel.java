package com.dorverix.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorverix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The attachment panel under the compose editor: one page (AttachmentPagerAdapter) with a grid of
 * the attachment kinds (AttachmentItemAdapter). A tap on a picture, video or sound asks whether to
 * choose or capture one; a tap on the contact picks one.
 */
public class AttachmentBottomPanel extends LinearLayout {
    final List<AttachmentType> items = new ArrayList<AttachmentType>(Arrays.asList(AttachmentType.values()));
    final LayoutInflater inflater;
    AttachmentItemAdapter itemAdapter;
    ViewPager viewPager;

    public AttachmentBottomPanel(Context context) {
        this(context, null);
    }

    public AttachmentBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) findViewById(R.id.attachment_pager);
        viewPager.setAdapter(new AttachmentPagerAdapter(this, (byte) 0));
    }

    /** All kinds in one row; a tap opens the kind's choice. */
    void setupGrid(GridView grid, final List list) {
        grid.setNumColumns(Math.max(1, list.size()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected((AttachmentType) list.get(position));
            }
        });
    }

    void bindItem(List list, View cell, int position) {
        AttachmentType type = (AttachmentType) list.get(position);
        ((ImageView) cell.findViewById(R.id.attachment_item_icon)).setImageResource(type.iconRes);
        ((TextView) cell.findViewById(R.id.attachment_item_label)).setText(type.labelRes);
    }

    /** The panel closes; a contact is picked at once, the other kinds ask choose or capture. */
    void onItemSelected(AttachmentType type) {
        if (!(getContext() instanceof ComposeMessageActivity)) {
            return;
        }
        ComposeMessageActivity activity = (ComposeMessageActivity) getContext();
        setVisibility(View.GONE);
        if (type == AttachmentType.CONTACT) {
            activity.pickContactAttachment();
            return;
        }
        CharSequence[] choices = {getContext().getString(type.pickRes), getContext().getString(type.captureRes)};
        new AlertDialog.Builder(activity)
                .setTitle(type.labelRes)
                .setItems(choices, new AttachmentTypeClickListener(activity, type))
                .show();
    }
}
