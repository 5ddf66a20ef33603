package com.dorverix.smspopup.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public final class RetainFragment extends Fragment {

    private Object data;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    public static RetainFragment getInstance(final FragmentManager manager) {
        RetainFragment result = (RetainFragment) manager.findFragmentByTag("com.dorverix.smspopup.retainfragment");
        if (result == null) {
            result = new RetainFragment();
        }

        return result;
    }

    public void setData(final Object object) {
        data = object;
    }

    public Object getData() {
        return data;
    }
}
