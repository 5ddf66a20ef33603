/*
 * Keeps one framework fragment per pager position and groups their adds and removes into one
 * transaction. The pager calls instantiateItem and destroyItem for the pages it shows or drops,
 * and both record their work through begin(). finishUpdate then commits that shared transaction
 * and runs it at once. A fragment stays cached in the list until it is destroyed or
 * invalidateFragments clears it, so getItem is called only for a slot that holds null.
 */
package com.dorverix.smspopup.controls;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of framework fragments, one per page, kept in fragments by position.
 */
public abstract class TabPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * The open transaction of the current update; begin() creates it on first use and finishUpdate
     * sets it back to null after committing it.
     */
    private FragmentTransaction transaction;
    protected List<Fragment> fragments = new ArrayList<Fragment>();

    public TabPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pads the list with nulls so set(position) works past the end; for example, a first call
        // for page 2 on an empty list gives [null, null, null].
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            fragments.set(position, fragment);
            begin().add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A fragment no longer in the list, for example after invalidateFragments, is still
        // removed from the manager, but no slot changes.
        int index = fragments.indexOf(object);
        if (index != -1) {
            fragments.set(index, null);
        }
        begin().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Runs the commit now, so the fragments' views exist when the pager matches its child
            // views to pages through isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** Drops every page so that the next layout makes them again from getItem. */
    public void invalidateFragments() {
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                begin().remove(fragment);
            }
        }
        fragments.clear();
        notifyDataSetChanged();
    }

    private FragmentTransaction begin() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
