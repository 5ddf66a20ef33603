/*
 * Runs the main conversation-list screen. It sets up a toolbar with a navigation drawer, a search
 * action and an optional drop-down menu, and it paints the list background, toolbar and status bar
 * from user preferences or the active theme. onCreate builds the views and posts
 * MainActivityLoadTask. onResume posts that task again if a load was skipped while state was
 * saved, repaints the background, and posts a color runnable. The drawer callbacks, onStop and the
 * key handler all share the static drawerIdle flag, and drawer choices arrive as positions in
 * onItemSelected. onDestroy releases the ad objects, the cached wallpaper bitmap and the drawer
 * listeners.
 */
package com.dorverix.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dorverix.ExitPrivacyHelper;
import com.dorverix.R;
import com.dorverix.ad.AdInfo;
import com.dorverix.ad.AdSource;
import com.dorverix.blocker.BlockerActivity;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.data.IdRegistry;
import com.dorverix.drawerlayout.DrawerLayout;
import com.dorverix.drawerlayout.DrawerSlideListener;
import com.dorverix.drawerlayout.DrawerToggle;
import com.dorverix.drawerlayout.NavigationFragment;
import com.dorverix.drawerlayout.NavigationHost;
import com.dorverix.drawerlayout.NavigationMode;
import com.dorverix.favourite.FavouriteActivity;
import com.dorverix.lib.ui.DropDownAdapter;
import com.dorverix.lib.ui.DropDownItem;
import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockType;
import com.dorverix.security.LockPatternActivity;
import com.dorverix.security.pin.KeyguardPinActivity;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.TelephonyUtils;
import com.dorverix.snapmessage.SnapMessageHelper;
import com.dorverix.snapmessage.SnapMessageSource;
import com.dorverix.store.ThemeTabActivity;
import com.dorverix.stylepicker.StylePickerActivity;
import com.dorverix.theme.ThemeConfig;
import com.dorverix.theme.ThemeManager;
import com.dorverix.ui.settings.MessagingPreferenceActivity;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.MessageUtils;
import com.tracker.events.Analytics;
import com.batmobi.BatNativeAd;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * Serves as its own drawer listener, menu-item listener, navigation host and conversation-list
 * callback. The static fields drawerIdle and toolbarMode are shared by every instance.
 */
public class MainActivity extends AppCompatActivity implements
        MenuItem.OnMenuItemClickListener, NavigationHost,
        DrawerSlideListener, ConversationListCallback {

    public MainActivity() {
        super();
    }

    /**
     * Passed to MessageUtils.loadWallpaper as its size argument, only when the wallpaper
     * background is first loaded.
     */
    private static final int MAX_BACKGROUND_HEIGHT = 100;

    Handler handler = new Handler();
    LinearLayout contentLayout;

    /**
     * Created in requestAd with its source already chosen, and destroyed in onDestroy.
     */
    AdInfo adManager;
    private BatNativeAd batNativeAd;
    /**
     * Checked by requestAd: a true value stops any further request.
     */
    boolean adRequested;
    /**
     * Holds the value returned by MessageUtils.increaseMainViewEntryTimes in onCreate. requestAd
     * passes it to shouldShowAd to decide whether this launch gets an ad.
     */
    int adPlacement;

    /**
     * When this is null while stateSaved is true, onResume treats the list load as skipped and
     * posts it again. It also gates the inbox menu and the stranger-only drop-down entry.
     */
    ConversationListFragment conversationManager;

    /**
     * Compared against the request code in onActivityResult.
     */
    public static final int RESULT_CODE_EXIT_BY_PRIVATE_BOX = 1;

    Toolbar toolbar;
    private DrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    private NavigationFragment navigationFragment;
    private SearchView searchView;
    MenuItem searchMenuItem;

    DropDownMenu dropDownMenu;
    ListAdapter dropDownAdapter;
    /**
     * Created lazily by measureContentWidth as the parent for item views that are measured but
     * never attached.
     */
    ViewGroup measureParent;

    /**
     * Interrupted and cleared in onPause whenever it is set.
     */
    private Thread backgroundThread;
    /**
     * Loaded once by applyBackground and reused on later resumes. onDestroy detaches it from the
     * view and recycles its bitmap.
     */
    private Drawable backgroundDrawable;
    /**
     * Loaded lazily the first time setPosition receives position 2, then reused.
     */
    private Drawable titleDrawable;

    /**
     * Static, so it is shared across instances. It is true after the drawer closes and false after
     * it opens. openNavigationDrawer acts only while it is false.
     */
    public static boolean drawerIdle = false;
	
	private ThemeManager themeManager;

    private Drawable searchIcon;

    /**
     * Set true by both onSaveInstanceState overloads and by onDestroy. Cleared in onCreate,
     * onRestoreInstanceState and onResume.
     */
    boolean stateSaved;
    boolean backgroundBusy = false;
    /**
     * Both background flags are reread from default shared preferences on every applyBackground
     * call.
     */
    boolean inboxBackground = false;
    boolean inboxBlurBackground = false;

    boolean statusBarMode = false;
    /** Which way the next double click on the toolbar switches the blurred background. */
    boolean pendingFlag;

    /**
     * Set to 1 in onCreate. setPosition later overwrites it with any position it receives while
     * drawerToggle exists.
     */
    public static int toolbarMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style picker is started before super.onCreate, yet this activity still finishes
        // creating itself, so the picker opens on top of it.
        if (MessageUtils.shouldShowStylePicker(this)){
            startActivity(new Intent(this, StylePickerActivity.class));
        }
        super.onCreate(savedInstanceState);
        stateSaved = false;
        setContentView(R.layout.activity_inbox);
		themeManager = ThemeManager.getInstance(getApplicationContext());
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);

        ViewGroup customView = (ViewGroup) inflater.inflate(R.layout.measure_layout, null);
        getSupportActionBar().setDisplayOptions(16, 16);
        getSupportActionBar().setCustomView(customView, new ActionBar.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        // Defaults to opaque white. It is replaced by the theme's arrow color only when a theme is
        // active, and it is then handed to the DrawerToggle as its indicator color.
        int indicatorColor = 0xFFFFFFFF;
		if(themeManager.isActive()){
			indicatorColor = ThemeManager.getInstance(this).getThemedColor("Color", "arrow", 0);
			themeManager.applyThemedView(toolbar, "ConversationList.Toolbar", 0, this);
        }
		
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is built after the toolbar has been themed so that it receives the final
        // indicator color.
        drawerToggle = new DrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close, indicatorColor);
        drawerToggle.setNavigationMode(NavigationMode.MAIN_ACTIVITY);
        drawerToggle.syncState();
        // Both the toggle and this activity listen to the drawer. Registering this activity is
        // what keeps drawerIdle in step through onDrawerOpened and onDrawerClosed.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(this);
        ViewCompat.setElevation(toolbar, 5.0f);
        contentLayout = (LinearLayout) findViewById(R.id.conversation_list_root);

        // Fetched once here. onPrepareOptionsMenu uses it to replace the default search icon
        // whenever it is non-null.
        searchIcon = ThemeManager.getInstance(this).getThemedDrawable("Drawable", "searchicon", 0, this);
        toolbarMode = 1;

        adPlacement = MessageUtils.increaseMainViewEntryTimes(this);

        // The Handler is created on the main thread, so the list load runs there about 50 ms after
        // onCreate returns.
        Handler builder = new Handler();
        builder.postDelayed(new MainActivityLoadTask(this), 50L);
        com.dorverix.util.AppLockManager.onActivityResumed(this);
    }

    private boolean privateBoxUnlocked = false;

    private final int highlightColor = 0x6C000000;
    private final int shadowColor = 0xFF000000;
    private final int minScrollDistance = 800;
    private final int maxScrollDistance = 200;
    Rect paddingRect = new Rect();
    int lastScrollPosition = -1;

    @Override
    protected void onResume() {
        // The lock manager is notified before super.onResume runs.
        com.dorverix.util.AppLockManager.onActivityCreated(this);
        com.dorverix.util.AppLockManager.onAppResumed((Context)this);
        super.onResume();

        showWelcomeDialog();
        // A list load that MainActivityLoadTask skipped while the state was saved runs now.
        boolean loadSkipped = stateSaved && conversationManager == null;
        stateSaved = false;
        if (loadSkipped) {
            new Handler().postDelayed(new MainActivityLoadTask(this), 50L);
        }

        // The shared static context is filled only when it is empty, and always with the
        // application context rather than the activity.
        if(TelephonyUtils.appContext == null)
            TelephonyUtils.appContext = getApplicationContext();
        SimDetectorFactory.getDetector(getApplicationContext());

        // Reattached on each resume. The listener object itself is created once, as a field
        // initializer.
        if (toolbar != null) {
            toolbar.setOnClickListener(drawerClickListener);
        }
        // Closes the left drawer if it has not been marked idle.
        openNavigationDrawer();
        Handler builder = new Handler();
        // The color runnable is delayed 200 ms, so it runs after the layout work that follows in
        // this method.
        builder.postDelayed(new MainActivityColorRunnable(this), 200L);

        // Passing false repaints the toolbar and content styling as well as the system bars, so
        // preference changes made elsewhere show up on return.
        applyBackground(false);
        Analytics.trackResume(this);
    }

    private void showWelcomeDialog(){
        // The dialog appears only while isFirstOpen is true. It is marked done right after show,
        // so it appears at most once even if refresh calls this again.
        if (MainActivity.this != null && MessageUtils.isFirstOpen(MainActivity.this)) {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
            dialog.setTitle(R.string.welcome);
            dialog.setView(LayoutInflater.from(MainActivity.this).inflate(R.layout.welcome_dialog, null));
            dialog.setNegativeButton(R.string.welcome_dialog_ok, new WelcomeDialogListener(MainActivity.this));
            dialog.show();
            MessageUtils.setFirstOpenDone(MainActivity.this);
        }
    }

    // Requests a native ad once, unless ads are removed or not due for this launch count.
    static void requestAd(MainActivity activity) {
        // An ad is requested only when none has been requested yet, the purchase check fails, and
        // shouldShowAd accepts this launch's placement count.
        if (!activity.adRequested && activity != null && !com.dorverix.billing.util.BillingStatus.isPurchased(activity) && activity != null
                && MessageUtils.shouldShowAd((Context) activity, activity.adPlacement)) {
            activity.adManager = new AdInfo();
            String source = MessageUtils.nextSponsoredAdSource(activity);
            // Any source other than the BAT name, including null, falls back to FACEBOOK.
            if (source != null && source.equals(AdSource.BAT.toString())) {
                activity.adManager.source = AdSource.BAT;
            } else {
                activity.adManager.source = AdSource.FACEBOOK;
            }
            // runOnUiThread runs the refresh at once when already on the main thread; otherwise it
            // is queued on that thread.
            activity.runOnUiThread(new MainActivityRefreshTask(activity));
            Analytics.logEvent(activity, "ad_show_batad_request");
        }
    }

    /**
     * Closes the left drawer and marks it idle. Because drawerIdle guards the body, repeated calls
     * do nothing until onDrawerOpened clears the flag. The navigation statics are reset only once
     * a fragment has registered.
     */
    private void openNavigationDrawer(){
        if (drawerLayout != null && !drawerIdle) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            if (navigationFragment != null) {
                NavigationFragment.initStatics();
            }
            drawerIdle = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any running background thread is interrupted and dropped, so a later resume starts from
        // a null reference.
        if(backgroundThread != null){
            backgroundThread.interrupt();
            backgroundThread = null;
        }
        Analytics.trackPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in applyBackground, so the blur listener never outlives the
        // visible period.
        if(contentLayout != null) {
            contentLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        openNavigationDrawer();
        drawerLayout.setDrawerLockMode(0);
    }

    /**
     * Static bridge that lets helper classes in this package trigger the private applyBackground.
     */
    static void refreshBackground(MainActivity activity, boolean flag) {
        activity.applyBackground(flag);
    }

    /**
     * When flag is true, only the content background and the system bars are updated; the toolbar
     * and theme branches are skipped. Example: with background on and blur on, the cached
     * wallpaper is set, the blur pre-draw listener is registered, the toolbar gets its translucent
     * color, and on Lollipop or later the layout extends behind the bars with the status bar set
     * to highlightColor.
     */
    private void applyBackground(boolean flag){
        inboxBackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("inbox_ui_background", false);
        inboxBlurBackground = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("inbox_ui_background_blur", false);
        boolean enabled = MessageUtils.isRandomColorEnabled(this);
        boolean colorTheme = MessageUtils.isColorThemeEnabled(this);
        int index = MessageUtils.getStyleIndex(this);
        // Example: random color on and color theme off gives 0. Any other combination reads the
        // saved theme color, which the toolbar uses further down only when no other branch
        // applies.
        int themeColor = (enabled && !colorTheme) ? 0 : MessageUtils.getThemeColor(this);

        if (inboxBackground) {
            if(contentLayout != null) {
                // The wallpaper is loaded only on the first call and reused afterwards. If loading
                // returns null, the layout keeps its previous background.
                if(backgroundDrawable == null){
                    backgroundDrawable = MessageUtils.loadWallpaper(this, MAX_BACKGROUND_HEIGHT, null);
                }
                if(backgroundDrawable != null) {
                    // setBackground exists from API 16 on; older versions use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        contentLayout.setBackground(backgroundDrawable);
                    } else {
                        contentLayout.setBackgroundDrawable(backgroundDrawable);
                    }
                }
            }
        } else {
            // Without the wallpaper preference, the list always gets a plain white background.
            contentLayout.setBackgroundColor(Color.WHITE);
        }

        backgroundBusy = false;

        if (!flag) {
            if (inboxBlurBackground && inboxBackground) {
                // The pre-draw listener added here is removed in onStop. Any earlier registration
                // is removed first, so a resume without a stop does not register it again.
                contentLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                contentLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                toolbar.setBackgroundColor(0x3C000000);
            } else if (!inboxBlurBackground && inboxBackground) {
                toolbar.setBackgroundColor(0x3C000000);
            } else if (!themeManager.isActive()) {
                // Style index 0 without a color theme gives a gray toolbar. Positive indices pick
                // a drawable from the title-bar resource array. Anything else, such as an active
                // color theme, uses themeColor.
                if (index == 0 && !colorTheme) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.gray));
                } else if (index > 0 && !colorTheme) {
                    TypedArray typedArray = getResources().obtainTypedArray(R.array.conversation_list_title_bar_res);
                    int count = typedArray.length();
                    int[] entries = new int[count];
                    // Each resource id is copied out before the TypedArray is recycled below.
                    for (int i = 0; i < count; ++i) {
                        entries[i] = typedArray.getResourceId(i, 0);
                    }
                    // An index past the end of the array leaves the toolbar background unchanged.
                    if (index < entries.length && toolbar != null) {
                        Drawable d = getResources().getDrawable(entries[index]);
                        if (d != null) {
                            toolbar.setBackgroundDrawable(d);
                        }
                    }
                    typedArray.recycle();
                } else {
                    toolbar.setBackgroundColor(themeColor);
                }
            } else {
                // With a theme active, the theme's background goes on the list content rather than
                // the toolbar.
                Drawable drawable = ThemeManager.getInstance(this).getBackground(this);
                if (drawable != null) {
                    contentLayout.setBackgroundDrawable(drawable);
                }
            }
        }
        Window window = getWindow();
        // This window setup runs on every call, whatever flag says.
        if (inboxBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The translucent flags are cleared first so that the bar colors set below take
                // effect while the layout still extends under the bars.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(highlightColor);
                window.setNavigationBarColor(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Before Lollipop only a translucent status bar is available, so the navigation
                // bar is left as is.
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (themeManager.isActive()) {
                    // The themed status color is read from the toolbar's content description.
                    // Integer.parseInt throws NumberFormatException if that text is not a decimal
                    // integer.
                    if(toolbar.getContentDescription() != null) {
                        MessageUtils.setStatusBarColor(this,
                                Integer.parseInt((String) toolbar.getContentDescription()));
                    } else {
                        window.setStatusBarColor(shadowColor);
                    }
                } else if (enabled && !colorTheme) {
                    window.setStatusBarColor(getResources().getColor(R.color.gray_dark));
                } else if (colorTheme) {
                    MessageUtils.setStatusBarColor(this, themeColor);
                } else if (index != 0){
                    int[] typedArray = getResources().getIntArray(R.array.conversation_list_title_bar_status);
                    if(typedArray.length > index) {
                        window.setStatusBarColor(typedArray[index]);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the launch one.
        setIntent(intent);
        if (conversationManager != null) {
            ConversationListFragment.logNewIntent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        stateSaved = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    /**
     * A single instance is kept so that removeOnPreDrawListener in applyBackground and onStop can
     * find the exact object that was added.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new MainBlurBackgroundListener(this);

    @Override
    public final void onItemSelected(int position) {
        boolean hideIcon = AppearancePrefs.isHideIconEnabled(this);
        switch(position) {
            case 0:
                startActivityIfNeeded(new Intent(this, MessagingPreferenceActivity.class), -1);
                Analytics.logEvent(this, "click_sidebar_setting");
                break;
            case 1:
                ThemeTabActivity.launch(this);
                Analytics.logEvent(this, "click_sidebar_theme_store");
                break;
            case 2:
                if(hideIcon) { // show snapmessage
                    openSnapMessage();
                } else { // show private box
                    // The private box has no lock yet only when both the stored pattern and the
                    // stored PIN are empty; in that case lock setup starts instead of a check.
                    boolean flag = TextUtils.isEmpty(AppLockManager.getPattern(this, LockType.PRIVATE_BOX))
                            && TextUtils.isEmpty(AppLockManager.getPin(this, LockType.PRIVATE_BOX));
                    if (flag) {
                        AppLockManager.setupLock(this, false, LockType.PRIVATE_BOX);
                    } else {
                        // Lock type 0 opens the pattern check and 1 opens the PIN check. Any other
                        // value starts no screen, yet the box is still marked unlocked below.
                        int mode = AppLockManager.getLockType(this);
                        switch(mode) {
                            case 0:
                                LockPatternActivity.startCompare(this, LockType.PRIVATE_BOX);
                                break;
                            case 1:
                                KeyguardPinActivity.start(this, LockType.PRIVATE_BOX);
                                break;
                        }
                        // Set as soon as the check screen is launched, before any result comes
                        // back. isEmpty reports it.
                        privateBoxUnlocked = true;
                    }
                    Analytics.logEvent(this, "click_sidebar_private_box");
                }
                break;
            case 3:
                if(hideIcon) { // show applock
                    openAppLock();
                } else { // show snapmessage
                    openSnapMessage();
                }
                break;
            case 4:
                if(hideIcon) { // show favourite
                    openFavourites();
                } else { // show applock
                    openAppLock();
                }
                break;
            case 5:
                if(hideIcon) { // show blocker
                    openBlocker();
                } else { // show favourite
                    openFavourites();
                }
                break;
            case 6:
                if(!hideIcon) {
                    openBlocker();
                    break;
                }
            case 7:
                rateApp();
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time. With no list, or in the stranger view, only
        // the optional drop-down item is added.
        menu.clear();
        if(conversationManager == null
                || conversationManager.isStranger()) {
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.inbox_menu, menu);

            // The default search icon is set first and is replaced by the themed searchIcon when
            // one was found.
            menu.findItem(R.id.menu_search).setIcon(getResources().getDrawable(R.drawable.ic_action_search));

            searchMenuItem = menu.findItem(R.id.menu_search);
            searchMenuItem.setOnMenuItemClickListener(this);
            // The query listener is attached to the newly inflated SearchView each time the menu
            // is prepared.
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setOnQueryTextListener(queryListener);

            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setIconifiedByDefault(true);

            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            // If the search service is unavailable, the SearchView simply gets no searchable info.
            if (searchManager != null) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());

                searchView.setSearchableInfo(searchableInfo);
            }

            if (searchIcon != null) {
                searchMenuItem.setIcon(searchIcon);
            }

        }
        // The drop-down action item exists only when the privacy option is enabled.
        if (ExitPrivacyHelper.isPrivacyEnabled(this)) {
            LinearLayout container = new LinearLayout(this);
            LinearLayout.LayoutParams params = null;
            ImageView imageView = new ImageView(this);
            if(themeManager.isActive()){
                ThemeConfig config = themeManager.getCurrentTheme();
                // Themes with a version of 0 or less get the icon at a fixed square size from
                // dimens. Other cases use wrap-content parameters, applied below.
                if (config != null && config.getVersion() <= 0) {
                    int size = getResources().getDimensionPixelOffset(R.dimen.menu_drop_down_icon_size);
                    params = new LinearLayout.LayoutParams(size, size);
                }

                imageView.setImageDrawable(themeManager.getThemedDrawable("Drawable", "composemessage_menu_more", 1, this));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more));
            }

            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.menu_drop_down_icon_margin_right);
            container.addView(imageView, params);
            // Added with MENU_DROP_DOWN_HELPER as its id and always shown as an action, with the
            // icon container as its view.
            MenuItem dropDownItem = menu.add(0, MENU_DROP_DOWN_HELPER, 0, R.string.dropdown_menu);
            dropDownItem.setActionView(container).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            container.setOnClickListener(new ToolbarClickListener(this));
        }
        return true;
    }

    private final int scrollThreshold = 50;

    private static final int MENU_DROP_DOWN_HELPER = 100;

    @Override
    public boolean onMenuItemClick(MenuItem pMenuItem) {
        switch (pMenuItem.getItemId()) {
            case R.id.menu_search:
                Analytics.logEvent(this, "click_search");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        if (searchMenuItem != null) {
            searchMenuItem.expandActionView();
        }
        return true;
    }

    /**
     * These listeners are built during field initialization with this activity, before onCreate
     * runs.
     */
    private View.OnClickListener drawerClickListener = new MainActivityToggleClickListener(this);
    Runnable deferredRunnable = new MainActivityResetTask(this);
    SearchView.OnQueryTextListener queryListener = new SearchQueryListener(this);

    ToolbarActionListener menuHandler = new MainMenuActionListener(this);

    private void openFavourites(){
        FavouriteActivity.start(this);
        Analytics.logEvent(this, "Favorite_click_from_sidemenu");
    }

    private void openSnapMessage() {
        // The snap-message screen opens only when the feature is on and messages exist. Otherwise
        // the compose screen opens with an extra that marks it as coming from the navigation
        // snap-message entry.
        if(SnapMessageHelper.isSnapMessageEnabled(this)
                && SnapMessageHelper.hasSnapMessages(this)) {
            SnapMessageHelper.start(this, SnapMessageSource.Navigation);
            SnapMessageHelper.consumeNavigationFlag(this);
        } else {
            Intent intent = new Intent(this, ComposeMessageActivity.class);
            intent.putExtra("EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE", true);
            startActivity(intent);
        }
        Analytics.logEvent(this, "snap_sms_click_from_menu");
    }

    private void openAppLock() {
        AppLockActivity.start(this);
        Analytics.logEvent(this, "click_sidebar_blocker");
    }

    private void openBlocker() {
        BlockerActivity.start(this);
        Analytics.logEvent(this, "click_sidebar_blocker");
    }

    private void rateApp() {
        Analytics.logEvent(this, "click_sidemenu_rate");
        MessageUtils.openAppStore(this, this.getPackageName());
    }

    @Override
    public final void setVisibility(int contentType) {
        if(contentType == 8 && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        else {
            getSupportActionBar().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(conversationManager != null) {
            // The fragment's adapter is refreshed before the rest of the teardown.
            conversationManager.refreshAdapter();
        }
        if(adManager != null) {
            adManager.destroy();
        }
        if(batNativeAd != null) {
            batNativeAd.clean();
            batNativeAd = null;
        }
        stateSaved = true;
        privateBoxUnlocked = false;
        // The wallpaper is detached from the view and its callback cleared before its bitmap is
        // recycled, so nothing draws the recycled bitmap. The casts assume the loaded wallpaper is
        // a BitmapDrawable.
        if(backgroundDrawable != null && ((BitmapDrawable)backgroundDrawable).getBitmap() != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentLayout.setBackground(null);
            } else {
                contentLayout.setBackgroundDrawable(null);
            }
            backgroundDrawable.setCallback(null);
            ((BitmapDrawable)backgroundDrawable).getBitmap().recycle();
            backgroundDrawable = null;
            System.gc();
        }
        drawerLayout.clearListeners();
        // Clears the shared static id registry along with this activity.
        IdRegistry.clear();
        com.dorverix.util.AppLockManager.onActivityStopped(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the drawer when it is visible and otherwise finishes the activity. Menu
        // toggles the drawer. Every other key returns false without calling super.
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout != null && drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                openNavigationDrawer();
            } else {
                finish();
            }
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                openNavigationDrawer();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is compared with this constant and, on a match, only a warning is
        // logged.
        if(requestCode == RESULT_CODE_EXIT_BY_PRIVATE_BOX) {
            DebugLog.traceWarn("RESULT_CODE_EXIT_BY_PRIVATE_BOX");
        }
    }

    @Override
    public final NavigationMode currentMode() {
        return NavigationMode.MAIN_ACTIVITY;
    }

    @Override
    public final void setPosition(int position) {
        if(drawerToggle != null) {
            if(position == 1) {
                drawerToggle.setIndicatorDrawable(null);
            } else if(position == 2) {
                if(titleDrawable == null) {
                    titleDrawable = getResources().getDrawable(R.drawable.new_drawer_list_back);
                }
                drawerToggle.setIndicatorDrawable(titleDrawable);
                toolbar.setTitle(R.string.app_label);
            }
            toolbarMode = position;
        }
    }

    @Override
    public final boolean isEmpty() {
        return privateBoxUnlocked;
    }

    @Override
    public final void setEditable(boolean flagEditable) {
        privateBoxUnlocked = true;
    }

    @Override
    public final void refresh() {
        showWelcomeDialog();
    }

    @Override
    public final void onDrawerSlide(float offset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerIdle = false;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Marks the drawer idle and resets the navigation statics, just as openNavigationDrawer
        // does.
        drawerIdle = true;
        NavigationFragment.initStatics();
    }

    @Override
    public final void registerFragment(NavigationFragment fragment) {
        navigationFragment = fragment;
    }

    /**
     * Read by measureContentWidth as the start of its measuring window. The initial value of -1 is
     * clamped there to 0.
     */
    final void setLastScrollPosition(int position) {
        lastScrollPosition = position;
    }

    // Widest of up to 15 item views around the last position, plus the background's horizontal padding.
    static int measureContentWidth(MainActivity activity, ListAdapter adapter, Drawable background) {
        // Example: with 20 items and a last position of 10, start is 10, end is 20 and position
        // becomes 5, so items 5 to 19 are measured. With 8 items and no position, all 8 are
        // measured from 0.
        int width = 0;
        if (adapter != null) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            int start = Math.max(0, activity.lastScrollPosition);
            int end = Math.min(adapter.getCount(), start + 15);
            int position = Math.max(0, start - (15 - (end - start)));
            View itemView = null;
            width = 0;
            int lastType = 0;
            while (position < end) {
                int type = adapter.getItemViewType(position);
                // A view is reused as the convert view only while the item view type matches the
                // previous item's type; otherwise a fresh view is requested.
                if (type != lastType) {
                    itemView = null;
                } else {
                    type = lastType;
                }
                if (activity.measureParent == null) {
                    activity.measureParent = new FrameLayout(activity);
                }
                itemView = adapter.getView(position, itemView, activity.measureParent);
                // Views without layout parameters get wrap-content ones, so measure has parameters
                // to work with.
                if (itemView.getLayoutParams() == null) {
                    itemView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                }
                itemView.measure(widthSpec, heightSpec);
                width = Math.max(width, itemView.getMeasuredWidth());
                position++;
                lastType = type;
            }
            if (background != null) {
                // The background's padding is added once, on top of the widest item.
                background.getPadding(activity.paddingRect);
                width = activity.paddingRect.left + activity.paddingRect.right + width;
            }
            return width;
        }
        return width;
    }

    public final int getLastScrollPosition() {
        return lastScrollPosition;
    }

    static void setupDropDownList(MainActivity activity) {
        // The menu is built only once, so the stranger-only entry reflects the list state at first
        // use. This requires conversationManager to be non-null.
        if (activity.dropDownMenu == null) {
            activity.dropDownMenu = new DropDownMenu(activity, activity, null, 0);
            ArrayList<DropDownItem> list = new ArrayList<>();
            Resources resources = activity.getResources();
            // Ids 101 and 102 are always present; 103 is added only in the stranger view.
            list.add(new DropDownItem(101, resources.getString(R.string.menu_mark_all_read), false));
            list.add(new DropDownItem(102, resources.getString(R.string.menu_clear_data), false));
            if (activity.conversationManager.isStranger()) {
                list.add(new DropDownItem(103, resources.getString(R.string.menu_stranger_notification), false));
            }
            activity.dropDownAdapter = new DropDownAdapter(activity, list);
            activity.dropDownMenu.setAdapter(activity.dropDownAdapter);
            activity.dropDownMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.drop_down_background));
        }
    }

    public void toggleDropDownList(View anchor) {
        // Expects setupDropDownList to have run first. Each call shows the menu if it is hidden
        // and dismisses it if it is showing.
        if (!dropDownMenu.isShowing()) {
            View v = anchor;
            // Below Jelly Bean the menu is anchored to the parent of the clicked view instead of
            // the view itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v = (View) anchor.getParent();
            }
            dropDownMenu.setAnchorView(v);
            dropDownMenu.show();
        } else {
            dropDownMenu.dismiss();
        }
    }

    /**
     * Launches this screen with a plain explicit intent and no extra flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
