/*
 * Shows one message as a page of the pop-up. newInstance packs the ContactItem together with the
 * font size, background and text colour into the fragment's arguments; onCreateView rebuilds the
 * item from them, fills in name, time and body, attaches the listeners set beforehand, and starts
 * loading the sender's photo off the main thread. Photo caches come from the activity when it
 * implements PhotoCacheHost. setClickListener and setTouchListener must be called before the view
 * is created, because onCreateView reads them only there.
 */
package com.dorverix.smspopup.ui;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.ui.QuickContactBadge;

/**
 * One page of the pop-up: the sender's photo or letter tile, name, time and the message text.
 */
public class ContactFragment extends Fragment {
    /**
     * Null when the activity is not a PhotoCacheHost.
     */
    PhotoCacheHost host;
    int contactColor = -1;
    /**
     * Set to the name view in onCreateView, before the pre-draw listener is added.
     */
    View anchorView;
    int lastAnchorX;
    boolean reversed;
    boolean snapHandled;
    SnapCallback snapCallback;

    private ContactItem message;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    private boolean firstPage;
    private boolean selected;
    private int value;
    private int state;
    private int touchState;

    /** Told where the page's anchor settled after a swipe. */
    public interface SnapCallback {
        void onSnap(int x, int y);

        void onSnapReversed(int x, int y);
    }

    public static ContactFragment newInstance(ContactItem item, float fontSize, int backColor, int textColor) {
        ContactFragment fragment = new ContactFragment();
        // The display options go into the item's own bundle, so the arguments alone carry all the
        // page needs to rebuild its view.
        Bundle args = item.toBundle();
        args.putFloat("fontSize", fontSize);
        args.putInt("backColor", backColor);
        args.putInt("textColor", textColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PhotoCacheHost) {
            host = (PhotoCacheHost) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Rebuilt from the arguments each time the view is created.
        message = new ContactItem(getActivity().getApplicationContext(), args);
        View view = inflater.inflate(R.layout.popup_contact_page, container, false);
        int textColor = args.getInt("textColor");
        TextView name = (TextView) view.findViewById(R.id.popup_name);
        TextView time = (TextView) view.findViewById(R.id.popup_time);
        TextView body = (TextView) view.findViewById(R.id.popup_body);
        // A sender with no contact name is shown by address.
        String displayName = message.getContactName() != null ? message.getContactName() : message.getAddress();
        name.setText(displayName);
        time.setText(DateUtils.formatDateTime(getActivity(), message.getTimestamp(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        body.setText(message.getBody());
        // A value of 0 means not set: font size, text colour and background keep the layout's
        // values when their argument is 0, which is also what getFloat and getInt return for a
        // missing key.
        if (args.getFloat("fontSize") > 0) {
            body.setTextSize(args.getFloat("fontSize"));
        }
        if (textColor != 0) {
            name.setTextColor(textColor);
            body.setTextColor(textColor);
        }
        if (args.getInt("backColor") != 0) {
            view.setBackgroundColor(args.getInt("backColor"));
        }
        view.setOnClickListener(clickListener);
        view.setOnTouchListener(touchListener);
        view.findViewById(R.id.popup_expand).setOnClickListener(new ExpandClickListener(this));
        // The 101 given here matches the case in SmsPopupActivity.requestAction that opens the
        // pager's context menu.
        view.findViewById(R.id.popup_menu).setOnClickListener(new MenuItemClickListener(this, 101,
                getResources().getStringArray(R.array.popup_actions)));
        anchorView = view.findViewById(R.id.popup_name);
        // anchorView is assigned above, so it is in place before the first pre-draw call.
        view.getViewTreeObserver().addOnPreDrawListener(new AnchorPreDrawListener(this, 0));

        QuickContactBadge badge = (QuickContactBadge) view.findViewById(R.id.popup_photo);
        Uri photoUri = null;
        // Without a contact id the photo uri stays null and the task has only the name to work
        // with; with one, it points at the contact's display photo.
        if (message.getContactId() != null) {
            photoUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                    message.getContactId()), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        }
        // An empty name replaces null. THREAD_POOL_EXECUTOR lets several pages load photos at once
        // instead of queueing on AsyncTask's serial executor.
        new ContactPhotoLoadTask(this, badge, displayName == null ? "" : displayName, photoUri)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void setFirstPage(boolean first) {
        firstPage = first;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTouchState(int touchState) {
        this.touchState = touchState;
    }
}
