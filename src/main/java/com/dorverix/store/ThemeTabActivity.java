/*
 * Hosts the theme store screen: a ViewPager with the online view at page 0 and the installed view
 * at page 1, kept in step with a ThemeTab bar. onCreate builds both views and calls onInit on each
 * before they can be shown. The activity then forwards onStart, onStop, onDestroy and activity
 * results to the views. A package add/remove receiver is registered for the activity's lifetime,
 * and ThemeConfigService is asked for the theme config at startup.
 */
package com.dorverix.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorverix.R;
import com.dorverix.theme.ThemePrefs;
import com.dorverix.util.AppLockManager;
import com.dorverix.util.MessageUtils;
import com.b.a.b_2;

import java.util.ArrayList;

public class ThemeTabActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * Set to the latest created instance in onCreate.
     */
    private static ThemeTabActivity instance;
    /**
     * Request code used when ThemeInstalledView starts the style picker and matched in
     * onActivityResult.
     */
    public static int stylePickerRequest = 1;
    private int currentTab;
    /**
     * When set, the next onStart refreshes both views and then clears the flag.
     */
    private boolean resumeRefresh;
    private ArrayList pages;
    private ThemeTab tabBar;
    private ViewPager viewPager;
	private BroadcastReceiver packageReceiver;
    private ProgressDialog progressDialog;

    ThemeView onlineView;
    ThemeView installedView;
    
    public ThemeTabActivity() {
        this.pages = new ArrayList();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_theme_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_left_holo_light));
        ViewCompat.setElevation(toolbar, 10.0F);
        MessageUtils.applyThemeBackground(this, toolbar);
        progressDialog = new ProgressDialog(this);
        // The theme passed in by the launching intent takes priority. Otherwise the stored theme
        // is used, or this app's package when none is stored.
        String selectedTheme = null;
        if (getIntent() != null) {
            selectedTheme = getIntent().getStringExtra("EXTRA_CURRENT_THEME");
        }
        if (selectedTheme == null) {
            selectedTheme = ThemePrefs.getCurrentPackage(this, getPackageName());
        }
        onlineView = new ThemeOnlineView(this, progressDialog);
        onlineView.onInit(savedInstanceState);
        
        installedView = new ThemeInstalledView(this);
        // setThemePackage runs before onInit and before the first onShow, so the selection is
        // known when the installed view loads.
        installedView.setThemePackage(selectedTheme);
        installedView.onInit(savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.theme_store_title);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_background));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        
        // tab bar
        tabBar = (ThemeTab) findViewById(R.id.tab_bar);
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        
        this.pages.add(onlineView);
        this.tabBar.addTab(0, this.getString(R.string.store), new FirstTabClickListener(this));
        this.pages.add(installedView);
        this.tabBar.addTab(1, this.getString(R.string.theme_settings_title), new SecondTabClickListener(this));
        // The screen opens on the installed tab, index 1.
        this.currentTab = 1;
        
        this.viewPager.setAdapter(new ThemeTabPagerAdapter(this, pages));
        this.viewPager.setCurrentItem(this.currentTab);
        this.tabBar.selectTab(this.currentTab);
        this.viewPager.setOnPageChangeListener(this);
        
        // receiver
		packageReceiver = new PackageChangeReceiver(this);
		final IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");		
		registerReceiver(packageReceiver, packageFilter);

        ThemeConfigService.requestThemeConfig(this);
        
        AppLockManager.onActivityResumed(this);
    }
    
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	AppLockManager.onAppResumed(this);
    	b_2.a("ThemeTabActivity");
        b_2.b(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	b_2.b("ThemeTabActivity");
        b_2.a(this);
    }
    
    /**
     * Only the style picker request forwards a changed flag, which is true for RESULT_OK. The
     * installed view is refreshed after every result, whatever the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	boolean changed = false;
		if (requestCode == stylePickerRequest) {
	    	if (resultCode == Activity.RESULT_OK) {
	    		changed = true;
	    	}
	    	installedView.onResultChanged(changed);
		}
		installedView.onRefresh();
    }
    
    /**
     * Does nothing when i is already the current tab or when the pager does not exist yet. On a
     * real change, the progress dialog is shown whenever ThemeOnlineView.loading is false.
     */
    protected final void setCurrentTab(int i) {
        if (this.currentTab != i && this.viewPager != null) {
            this.currentTab = i;
            this.viewPager.setCurrentItem(this.currentTab);
            this.tabBar.selectTab(this.currentTab);
        	if (!ThemeOnlineView.loading) {
       	    	progressDialog.setMessage(this.getResources().getString(R.string.loading_store));
       	        progressDialog.show();
        	}
        }
    }

    /**
     * Both views get onShow on every start, but each one loads only on its first show.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.installedView != null) {
            this.installedView.onShow();
        }
        if (this.onlineView != null) {
            this.onlineView.onShow();
        }
        if (this.resumeRefresh) {
            this.onlineView.onRefresh();
            this.installedView.onRefresh();
            this.resumeRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.installedView != null) {
            this.installedView.onHide();
        }
        if (this.onlineView != null) {
            this.onlineView.onHide();
        }
    }

    /**
     * Each view is torn down and the progress dialog is dismissed before the receiver is
     * unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.installedView != null) {
            this.installedView.onDestroyView();
        }
        if (this.onlineView != null) {
            this.onlineView.onDestroyView();
        }  
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        unregisterReceiver(packageReceiver);
        AppLockManager.onActivityPaused(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int pos) {
        this.setCurrentTab(pos);
    }
    
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ThemeTabActivity.class));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
}
