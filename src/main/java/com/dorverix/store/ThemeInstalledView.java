/*
 * Lists the themes available on the device in a grid and lets the user choose one. loadThemes
 * builds a fixed head of three entries (classic, compact and color), followed by entries from
 * activities that answer the theme intent, and flags the entry matching the static
 * selectedPackage. A tap starts the style picker, opens the color picker or shows an action
 * dialog. Choosing a theme clears every selected flag, marks one entry, saves its package through
 * ThemePrefs and calls applyTheme. onInit must run before onShow, because onShow binds the adapter
 * to the grid found in onInit.
 */
package com.dorverix.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.colorpicker.ColorPickerPreference;
import com.dorverix.stylepicker.StylePickerActivity;
import com.dorverix.theme.ThemeManager;
import com.dorverix.theme.ThemePrefs;
import com.dorverix.ui.CenteredDialog;
import com.dorverix.util.MessageUtils;
import com.b.a.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeInstalledView extends ThemeView implements Preference.OnPreferenceChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by every instance and is also read by
     * ThemeOnlineView.isCurrentTheme. isSelected compares each entry's package against this value.
     */
    public static String selectedPackage;
    /**
     * Removed from package names to form the resource-name suffix and the preview key.
     */
    private final String themePrefix = "com.dorverix.theme."; 
    
    
    CenteredDialog dialog;
    Context context;
    private GridView themeGrid;
    List themes;
    /**
     * Maps a key to an entry's position. The built-in entries are keyed by package name and the
     * resolved entries by title.
     */
    private HashMap positions; 

    private ColorPickerPreference colorPreference;
    private ThemeAdapter adapter;
    
    private ThemeManager themeManager;
    
    /**
     * True until onShow has loaded once. onDestroyView also sets it false, so a later onShow does
     * not reload.
     */
    private boolean loadPending = true;
    
    public ThemeInstalledView(Context context) {
    	super(context);	
        this.context = context;
        this.initView();
    }
    
    public ThemeInstalledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initView();
    }

    /**
     * The color preference is built in code rather than inflated, so onItemClick can show its
     * picker dialog. It starts from the current theme color and reports changes to
     * onPreferenceChange.
     */
    private void initView() {
    	themeManager = ThemeManager.getInstance(getContext());
		LayoutInflater.from(context).inflate(R.layout.theme_grid, this, true);
		int color = MessageUtils.getThemeColor(context);
		colorPreference = new ColorPickerPreference(context);
		colorPreference.setKey("pref_color_theme");
        colorPreference.setAlphaSliderEnabled(true);
        colorPreference.setHexValueEnabled(true);
        colorPreference.setPresetsEnabled(false);
        colorPreference.setColor(color);
        colorPreference.setOnPreferenceChangeListener(this);
    }
    
    @Override
    protected final void onInit(Bundle savedInstanceState) {
    	super.onInit(savedInstanceState);
    	themeGrid = (GridView) findViewById(R.id.theme_grid);
    	themeGrid.setOnItemClickListener(this);
    	positions = new HashMap();
    }

    /**
     * A null package falls back to the app's own package for the selection, while the parent still
     * receives the original value, null included.
     */
    @Override
    public final void setThemePackage(String themePackage) {
        selectedPackage = themePackage;
        if (themePackage == null) {
            selectedPackage = context.getPackageName();
        }
        super.setThemePackage(themePackage);
    }
    
    @Override
    protected final void onShow() {
    	super.onShow();
    	// The old adapter is released before it is replaced. The new adapter is also the grid's
    	// recycler listener, so recycled cells are passed to it.
    	if (loadPending) {
	    	loadThemes();
	    	if (adapter != null) {
	    		adapter.release();
	    	}
	    	adapter = new ThemeAdapter(context, themes, true);
	    	themeGrid.setAdapter(adapter);
	    	themeGrid.setRecyclerListener(adapter);
	    	loadPending = false;
    	}
    }

    @Override
    protected final void onHide() {
    }
    
    // load installed themes
    private void loadThemes() {
    	// The existing list and map are reused when present. The adapter was given this same list,
    	// so after refreshAdapter it sees the reloaded entries.
    	if (themes != null) {
    		themes.clear();
    	} else {
    		themes = new ArrayList();
    	}
    	if (positions == null) {
    		positions = new HashMap();
    	} else {
    		positions.clear();
    	}
    	boolean classicSelected;
    	// Classic theme
    	ThemeEntry classic = new ThemeEntry();
    	// Classic counts as selected either when ThemeManager reports no active theme and the
    	// stored style index is 0, or when the app's own package is the selected one.
    	classicSelected = (!themeManager.isActive() && MessageUtils.getStyleIndex(getContext()) == 0) ||
    			isSelected(context.getPackageName());
    	classic.title = context.getString(R.string.classic_theme_title);
    	classic.packageName = context.getPackageName();
    	classic.selected = classicSelected;
        classic.hidden = false;
    	classic.previewKey = "theme_default";
    	classic.position = 0;
    	themes.add(classic);
    	positions.put(classic.packageName, 0);
    	// Compact theme
    	ThemeEntry compact = new ThemeEntry();
    	compact.title = context.getString(R.string.compact_theme_title);
    	compact.packageName = "theme_compact";
    	// Compact is never flagged together with classic. For example, with selectedPackage
    	// "theme_compact" but no active theme and style index 0, only classic is selected.
    	compact.selected = isSelected(compact.packageName) && !classicSelected;
        compact.hidden = false;
    	compact.previewKey = "theme_compact";
    	compact.position = 1;
    	themes.add(compact);
    	positions.put(compact.packageName, 1);
    	// Color theme
    	ThemeEntry color = new ThemeEntry();
    	color.title = context.getString(R.string.color_theme_title);
    	color.packageName = "theme_color";
    	color.selected = isSelected(color.packageName);
        color.hidden = false;
    	color.previewKey = "theme_color";
    	// The built-in entries sit at fixed indices 0, 1 and 2, and onPreferenceChange and
    	// onResultChanged index the list by these numbers directly.
    	color.position = 2;
    	themes.add(color);
    	positions.put(color.packageName, 2);
    	// custom theme
    	try {
        	// Any failure while querying or reading other packages, out-of-memory included, is
        	// printed. The list keeps the built-in entries and whatever else was added before the
        	// failure.
        	PackageManager pm = context.getPackageManager();
        	Intent intent = new Intent(ThemeConfigService.THEME_ACTION);
        	List apps = pm.queryIntentActivities(intent, 0);
        	addResolvedThemes(pm, apps);
        } catch (Exception e) {
        	e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * The suffix is the package name with the theme prefix removed, for example
     * "com.dorverix.theme.blue" gives "blue". The arrays "specify_theme_package_name_blue" and
     * "specify_theme_name_blue" give one entry per element. Without them, the app is listed once
     * under its activity label.
     */
    private void addResolvedThemes(PackageManager pm, List apps) {
    	Resources res = null;
    	String[] packageNames;
    	String[] names;
    	// count is the number of built-in entries, three here, so the app at index i gets position
    	// count + i. Every entry declared by that one app shares this position.
    	int count = themes.size();
    	for (int i = 0; i < apps.size(); i++) {
    		ResolveInfo appInfo = (ResolveInfo) apps.get(i);
    		String packageName = appInfo.activityInfo.packageName;
	    	String themeSuffix = packageName.replace(themePrefix, "");
	    	int resId = 0;
	    	int idsResId = 0;
	    	// The suffix "one" reads its arrays from this app's own resources. Any other suffix
	    	// reads them from the theme package's context.
	    	if (themeSuffix.equals("one")) {
	    		res = getResources();
	    		String resourceNameKey = "specify_theme_package_name_" + themeSuffix;
	    		idsResId = getResources().getIdentifier(resourceNameKey, "array",
	    				getContext().getPackageName());
	    		String resourceNameValue = "specify_theme_name_" + themeSuffix;
	    		resId = getResources().getIdentifier(resourceNameValue,
	    				"array", getContext().getPackageName());
	    	} else {
		    	Context ctx = getContext();
		    	try {
					Context pc = ctx.createPackageContext(packageName,
							Context.CONTEXT_IGNORE_SECURITY);
					res = pc.getResources();
					String resourceNameKey = "specify_theme_package_name_" + themeSuffix;
					idsResId = res.getIdentifier(resourceNameKey, "array", pc.getPackageName());
					String resourceNameValue = "specify_theme_name_" + themeSuffix;
					resId = res.getIdentifier(resourceNameValue, "array",
							pc.getPackageName());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	    	}
	        // res is not reset between apps, so after a failed lookup it is the zero ids that send
	        // the app down this single-entry path titled by its activity label.
	        if (res == null || idsResId == 0 || resId == 0) {
	        	ThemeEntry entry = new ThemeEntry();
	        	entry.packageName = appInfo.activityInfo.packageName;
	        	entry.title = appInfo.activityInfo.loadLabel(pm).toString();
	        	entry.selected = isSelected(entry.packageName);
	        	entry.position = count + i;
	        	if (!containsPackage(themes, entry)) {
	        		themes.add(entry);
	        		positions.put(entry.title, entry.position);
	        	}
	        	continue;
	        }
	        packageNames = res.getStringArray(idsResId);
	        names = res.getStringArray(resId);
	        // The two arrays are read in parallel, so names must be at least as long as
	        // packageNames. Each element becomes its own entry, whose sourcePackage is the app
	        // that declared it.
	        for (int j = 0; j < packageNames.length; j++) {
	        	ThemeEntry entry = new ThemeEntry();
	        	entry.packageName = packageNames[j];
	        	entry.title = names[j];
	        	String tmp = entry.packageName.replace(themePrefix, "");
	        	// For example, "com.dorverix.theme.blue" gives the preview key
	        	// "blue_theme_preview".
	        	entry.previewKey = tmp + "_theme_preview";
	        	entry.selected = isSelected(entry.packageName);
	        	entry.position = count + i;
	        	entry.sourcePackage = appInfo.activityInfo.packageName;
	        	// A package that is already listed is skipped, for example a built-in key or a
	        	// theme declared by an earlier app.
	        	if (!containsPackage(themes, entry)) {
	        		themes.add(entry);
	        		positions.put(entry.title, entry.position);
	        	}
	        }
    	}
    }
    
    /**
     * Linear scan comparing packageName with TextUtils.equals, so two null names count as equal.
     */
    private static boolean containsPackage(List themes, ThemeEntry theme) {
        for (ThemeEntry t : (List<ThemeEntry>) themes) {
            if (TextUtils.equals(t.packageName, theme.packageName)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String packageName = ((ThemeEntry) themes.get(position)).packageName;
		if (packageName.equals("theme_compact")) {
			if (getContext() instanceof Activity) {
				Activity activity = (Activity) getContext();
				Intent intent = new Intent(getContext(), StylePickerActivity.class);
				// This only runs when the view is hosted by an Activity. The result returns
				// through ThemeTabActivity.onActivityResult under stylePickerRequest.
				activity.startActivityForResult(intent, ThemeTabActivity.stylePickerRequest);
			}
		} else if (packageName.equals("theme_color")) {
			// The chosen color arrives in onPreferenceChange.
			colorPreference.showPickerDialog((Bundle) null);
		} else {
	        dialog = new CenteredDialog(context);
	        String uninstallPackage;
	        // The package offered for deletion is the app that declared the entry when there is
	        // one, otherwise the entry's own package.
	        if (((ThemeEntry) themes.get(position)).sourcePackage != null) {
	        	uninstallPackage = ((ThemeEntry) themes.get(position)).sourcePackage;
	        } else {
	        	uninstallPackage = ((ThemeEntry) themes.get(position)).packageName;
	        }
	        String title = ((ThemeEntry) themes.get(position)).title;
	        String uninstallActivity = ((ThemeEntry) themes.get(position)).packageName;
	        ListView listView = new ListView(context);
	        List list = new ArrayList();
	        list.add(context.getString(R.string.text_apply));
	        list.add(context.getString(R.string.text_rate_review));
	        list.add(context.getString(R.string.text_share));
	        // Delete is offered for every entry except position 0 and those whose package is this
	        // app. The dialog rows are 0 apply, 1 rate, 2 share, then 3 delete when present.
	        if (position != 0) {
	            if (!TextUtils.equals(context.getPackageName(), uninstallPackage)) {
	            	list.add(context.getString(R.string.delete));
	            }
	        }
	        listView.setAdapter(new StringListAdapter(context, list));
	        dialog.setDialogContent(listView);
	        // The width of 320 is in pixels, since LayoutParams widths are pixel values.
	        listView.getLayoutParams().width = 320;
	        listView.setOnItemClickListener(new ThemeInstalledItemClickListener(this, position,
	        		uninstallPackage, title, uninstallActivity));
	        dialog.show();
		}
	}

	// marks the theme at the given position as selected, stores it and applies it
	static void selectTheme(ThemeInstalledView view, int position) {
		ThemeEntry entry = (ThemeEntry) view.themes.get(position);
		if (entry != null) {
			String packageName = ((ThemeEntry) view.themes.get(position)).packageName;
			// Choosing the entry that is already selected does nothing. Otherwise every flag is
			// cleared first, so exactly one entry ends up selected.
			if (!entry.selected) {
				for (int i = 0; i < view.themes.size(); i++) {
					((ThemeEntry) view.themes.get(i)).selected = false;
				}
				((ThemeEntry) view.themes.get(position)).selected = true;
				selectedPackage = packageName;
				if (packageName != null) {
					// getPreviewId reads the new selectedPackage, so this call must come after the
					// assignment above.
					ThemePrefs.saveTheme(view.context, view.getPreviewId(), selectedPackage);
				}
				// Choosing a listed theme turns the custom color theme off. Choosing the app's own
				// package also resets the style index to 0, which the classic check in loadThemes
				// reads.
				MessageUtils.setColorThemeEnabled(view.context, false);
				MessageUtils.setRandomColorEnabled(view.context, true);
				if (selectedPackage.equals(view.context.getPackageName())) {
					MessageUtils.setStyleIndex(view.context, 0);
				}
				view.applyTheme();
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object) {
		// Any change to the color preference makes the color entry at index 2 the only selected
		// one and saves "theme_color". The check below runs before selectedPackage is updated, so
		// it sees the previous selection.
		if (preference == colorPreference) {
			boolean enabled = true;
			MessageUtils.setColorThemeEnabled(context, enabled);
			enabled = false;
			MessageUtils.setRandomColorEnabled(context, enabled);
			if (selectedPackage.equals("theme_color")) {
				b_2.a(context, "theme_apply_color_theme");
	        }
	        int i = 0;
	        while (i < this.themes.size()) {
	            ((ThemeEntry) this.themes.get(i)).selected = false;
	            i += 1;
	        }
	        ((ThemeEntry) this.themes.get(2)).selected = true;
	        selectedPackage = "theme_color";
	        ThemePrefs.saveTheme(this.context, this.getPreviewId(), selectedPackage);
	        this.applyTheme();
	        return true;
		}
		return true;
	}

    @Override
    public final void onResultChanged(boolean changed) {
		// A confirmed style pick flags the compact entry at index 1 as selected. selectedPackage
		// and the stored theme are not changed here.
		if (changed) {
	        for (int i = 0; i < themes.size(); i++) {
	            ((ThemeEntry) themes.get(i)).selected = false;
	        }
	        ((ThemeEntry) themes.get(1)).selected = true;
	        applyTheme();
		}
	}
    
    final int getPreviewId() {
        // Only the app's own package maps to ThemeManager.defaultThemeId, and every other package
        // gives -10.
        return selectedPackage.equals(this.context.getPackageName()) ? ThemeManager.defaultThemeId : -10;
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
	
	private static boolean isSelected(String packageName) {
		return TextUtils.equals(packageName, selectedPackage);
	}

	// apply the selected theme
    final void applyTheme() {
        // Shows the toast through the application context and refreshes the grid so the new flags
        // appear. It then posts KillProcessRunnable to run after 1000 ms on the current thread's
        // looper.
        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.theme_changed_new_process), Toast.LENGTH_LONG).show();
        refreshAdapter();
        new Handler().postDelayed(new KillProcessRunnable(this), 1000);
        b_2.a(this.getContext(), "click_theme_apply");
    }
    
    @Override
    public final void onRefresh() {
    	// The stored package is read back first, falling back to this app's package, so the flags
    	// set during the reload match what was saved.
    	selectedPackage = ThemePrefs.getCurrentPackage(context, context.getPackageName());
    	loadThemes();
    	refreshAdapter();
    }

    @Override
    protected final void onDestroyView() {
		super.onDestroyView();
		// Expects onShow to have run, because adapter, themes and positions are used here without
		// null checks.
		loadPending = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		adapter.release();
		themes.clear();
		positions.clear();
    }
	
}
