/*
 * Shows the online store's themes in a grid, filled by a ThemeLoadTask that runs on the
 * thread-pool executor. onShow starts the first load only once, and onRefresh cancels any running
 * task and starts a new one. showThemes and refreshAdapter are static helpers that rebind or
 * refresh the grid adapter over the themes list. A tap opens the app store for the entry's source
 * package, or for its own package when it has none.
 */
package com.dorverix.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorverix.R;
import com.dorverix.util.MessageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeOnlineView extends ThemeView implements AdapterView.OnItemClickListener {
    
    /**
     * Static flag read by ThemeTabActivity.setCurrentTab to decide whether to show its progress
     * dialog.
     */
    public static boolean loading;

    private boolean firstLoad = true;
    
    GridView gridView;
    Context context;
    int pageNumber = 0;
    ThemeAdapter adapter;
    List themes;
    ThemeLoadTask loadTask;
    ProgressDialog progressDialog;
    
    /**
     * Only this constructor stores a ProgressDialog, and the other two leave it null.
     */
    public ThemeOnlineView(Context context, ProgressDialog progressDialog) {
    	super(context);
        this.context = context;
        this.initView();
        this.progressDialog = progressDialog;
    }
    
    public ThemeOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initView();
    }

    private void initView() {
		LayoutInflater.from(context).inflate(R.layout.theme_grid, this, true);
    }

    @Override
    protected final void onInit(Bundle savedInstanceState) {
    	super.onInit(savedInstanceState);
    	gridView = (GridView) findViewById(R.id.theme_grid);
    	gridView.setOnItemClickListener(this);
    }

    @Override
    protected final void onShow() {
    	super.onShow();
    	// firstLoad makes only the first onShow start a load. onDestroyView clears it as well.
    	if (firstLoad) {
    		loadPage(1);
    		this.firstLoad = false;
    	}
    }

    @Override
    protected final void onHide() {
    }

    // replaces the grid adapter with one over the loaded themes
    static void showThemes(ThemeOnlineView view) {
        if (view.adapter != null) {
            view.adapter.release();
        }
        // The previous adapter is released before a new one is bound over the same themes list and
        // set as the grid's recycler listener.
        view.adapter = new ThemeAdapter(view.context, view.themes, false);
        view.gridView.setAdapter(view.adapter);
        view.gridView.setRecyclerListener(view.adapter);
    }

    /**
     * The list is cleared before the task starts, so stale entries are dropped. operation is 1 for
     * the first load and 2 for a refresh.
     */
    private void loadPage(int operation) {
    	if (themes != null) {
    		themes.clear();
    	} else {
    		themes = new ArrayList();
    	}
    	loadTask = new ThemeLoadTask(this, (byte) 0);
        // THREAD_POOL_EXECUTOR lets the load run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        // An Integer[] array, as ThemeLoadTask.doInBackground casts its parameters to one.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(operation)});
    }

    /**
     * The view argument is not used. The package is compared with the selection shared by
     * ThemeInstalledView.
     */
    static boolean isCurrentTheme(ThemeOnlineView view, String packageName) {
        return TextUtils.equals(packageName, ThemeInstalledView.selectedPackage);
    }
    
    /**
     * Reads the presets raw resource with one read into a buffer sized by available() and trims
     * the text. It returns null when no bytes are read or an IOException occurs, and decodes with
     * the platform default charset.
     */
    final String readRawText() {
		InputStream iStr = getResources().openRawResource(R.raw.presets);
		String str = null;
		try {
			byte[] bytes = new byte[iStr.available()];
			int amount = iStr.read(bytes);
			if (amount > 0) {
				str = new String(bytes, 0, amount).trim();
			}
		} catch (IOException exception) {
		} finally {
			try {
				iStr.close();
			} catch (IOException exception) {
			}
		}
		return str;
	}
    
    @Override
	protected final void onDestroyView() {
		super.onDestroyView();
		// Clearing firstLoad stops a later onShow from starting a load. The running task is
		// cancelled with interruption allowed and then dropped.
		firstLoad = false;
        if (themes != null) {
        	themes.clear();
        }
        if (adapter != null) {
        	adapter.release();
        }
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
	}

    @Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        // sourcePackage is preferred, the same choice the installed view makes when picking which
        // app to act on.
        ThemeEntry theme = (ThemeEntry) themes.get(position);
        if (theme.sourcePackage != null)
            MessageUtils.openAppStore(context, theme.sourcePackage);
        else
            MessageUtils.openAppStore(context, theme.packageName);
    }

    static void refreshAdapter(ThemeOnlineView view) {
        if (view.adapter != null) {
            view.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onRefresh() { 
		// Any running task is cancelled before a new one starts, so only one task is kept in
		// loadTask.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = null;
		loadPage(2);
    }

}
