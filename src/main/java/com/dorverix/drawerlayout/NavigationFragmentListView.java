/*
 * ListView that keeps a reference to its adapter and survives exceptions thrown during child
 * layout. It logs the failure and, after a short delay, asks the adapter to refresh so that
 * another layout pass is attempted.
 */
package com.dorverix.drawerlayout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorverix.sim.util.DebugLog;

public class NavigationFragmentListView extends ListView {
    public static boolean debugEnabled = true;
    BaseAdapter adapter;
    /**
     * Delay in milliseconds before the refresh is posted after a failed layout.
     */
    private final int relayoutDelayMs = 100;
    public NavigationFragmentListView(Context context) {
        super(context);
    }

    public NavigationFragmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must be attached through this method rather than setAdapter alone; otherwise the
     * field stays null and the refresh task does nothing.
     */
    public final void attachAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }
    @Override
    protected void layoutChildren() {
        try{
            super.layoutChildren();
        }catch(Exception ex){
            ex.printStackTrace();
            DebugLog.logError("layoutChildren::"+ex);
            final Handler handler = new Handler();
            handler.postDelayed(new ListRefreshTask(this), relayoutDelayMs);
        }
    }
}
