/*
 * Fragment pager adapter for the popup. It builds one ContactFragment per item in the activity's
 * contactPager, styled with the activity's font size and colors and wired to its click and touch
 * listeners. Its bulk methods push selection, value, state or touch state to every fragment the
 * base class holds. getItemPosition lets the pager keep or drop pages after the items change.
 */
package com.dorverix.smspopup.ui;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dorverix.smspopup.controls.TabPagerAdapter;

final class SmsPopupPagerAdapter extends TabPagerAdapter {
    
    final SmsPopupActivity activity;
    
    public SmsPopupPagerAdapter(SmsPopupActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count is read live from contactPager, so the adapter must be notified after the
        // pager's items change.
        return activity.contactPager.getItemCount();
    }
    
    @Override
    public Fragment getItem(int position) {
        ContactFragment frag = ContactFragment.newInstance(activity.contactPager.getItem(position), 
                activity.fontSize, activity.backColor,
                activity.textColor);
        frag.setClickListener(activity.clickListener);
        frag.setTouchListener(activity.touchListener);
        // Only the fragment at position 0 is flagged as the first page; every other position is
        // set to false explicitly.
        if (position == 0) {
            frag.setFirstPage(true);
        } else {
            frag.setFirstPage(false);
        }
        return frag;
    }
    
    public void unselectFragments() {
        // The fragments list can hold null slots for pages not yet created, so each loop skips
        // them; every non-null entry is cast to ContactFragment.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                ContactFragment frag = (ContactFragment) fragments.get(i);
                frag.setSelected(false);
            }
        }
    }
    
    public void updateFragmentValue(int value) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                ContactFragment frag = (ContactFragment) fragments.get(i);
                frag.setValue(value);
            }
        }
    }
    
    public void updateFragmentState(int state, int page) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                ContactFragment frag = (ContactFragment) fragments.get(i);
                // Each fragment gets the same state; page is not used per fragment.
                frag.setState(state);
            }
        }
    }
    
    public void refresh() {
        // Delegates to the base class's invalidateFragments.
        invalidateFragments();
    }
    
    public void resetFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                ContactFragment frag = (ContactFragment) fragments.get(i);
                // Touch state 0 is applied to every live fragment.
                frag.setTouchState(0);
            }
        }
    }
    
    @Override
    public int getItemPosition(Object object) {
        if (object != null) {
            int index = activity.contactPager.getItems().indexOf(object);
            // An object missing from the items becomes POSITION_NONE, which tells ViewPager to
            // remove that page; for example, an item deleted from the list is dropped rather than
            // kept at a stale index.
            return index == -1 ? POSITION_NONE : index;
        }
        return POSITION_NONE;
    }
}
