/*
 * A singleton that picks the active theme from saved preferences and builds the Context its
 * resources are read from. refresh reads the saved skin id and theme package and records a
 * ThemeConfig for the selected theme. It then either falls back to the app's own context with the
 * default id and saves that choice, or calls loadTheme to create a context for the theme package.
 * getInstance reruns refresh whenever themeContext is null, so a failed theme load is tried again
 * on the next call.
 */
package com.dorverix.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dorverix.store.ThemeConfigService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class ThemeManager extends AvatarSettings {
    /**
     * Id of the built-in theme. isDefaultTheme and ThemeConfig's default id compare against it,
     * and the constructor resets it to 1.
     */
    public static int defaultThemeId = 1;
    private static ThemeManager instance;
    /**
     * Indexed by getLayoutFile; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] layoutFiles = new String[]{"conversation_list_screen.xml", "compose_message_activity.xml", "smspopup.xml"};
    /**
     * Maps a skin id to its ThemeConfig. Each refresh that gets past its early return clears the
     * map and adds at most one entry.
     */
    private HashMap themes;
    /**
     * Collects the non-negative skin ids seen by refresh and is cleared alongside themes.
     */
    private HashSet themeIds;

    private ThemeManager(Context context) {
        super(context);
        defaultThemeId = 1;
        refresh();
    }

    private void refresh() {
        boolean z;
        if (this.appContext != null) {
            String packageName = this.appContext.getPackageName();
            String currentPackage = ThemePrefs.getCurrentPackage(this.appContext, packageName);
            // Theme loading is skipped when the saved package is the app's own or one of the names
            // "theme_compact" or "theme_color". A null appContext forces it to run.
            z = (currentPackage.equals(packageName) || currentPackage.equals("theme_compact") || currentPackage.equals("theme_color")) ? false : true;
        } else {
            z = true;
        }
        if (!z) {
            return;
        }
        if (this.resourceHelper != null) {
            ResourceHelper resourceHelper = this.resourceHelper;
        }
        // A fresh DefaultResourceHelper is installed on every run that gets this far.
        this.resourceHelper = new DefaultResourceHelper();
        // Reused collections are emptied so that only the currently selected theme remains.
        if (this.themes != null) {
            this.themes.clear();
        } else {
            this.themes = new HashMap();
        }
        if (this.themeIds != null) {
            themeIds.clear();
        } else {
            this.themeIds = new HashSet();
        }
        HashMap hashMap = this.themes;
        // The skin id is stored as text. With nothing saved, the default "-1" gives -1, and a
        // non-numeric value throws NumberFormatException.
        int intValue = Integer.valueOf(ThemePrefs.getThemeSkin(this.appContext, "-1")).intValue();
        if (!isDefaultTheme(intValue)) {
            ThemeConfig themeConfig = null;
            // Non-negative ids are built-in skins. Only 100 gets its own id and package here, and
            // any other id keeps ThemeConfig's defaults, including the default theme id.
            if (intValue >= 0) {
                themeIds.add(Integer.valueOf(intValue));
                themeConfig = new ThemeConfig();
                switch (intValue) {
                    case 100:
                        themeConfig.setId(intValue);
                        themeConfig.setPackageName("com.dorverix.theme.temp");
                        themeConfig.setAnimated(false);
                        break;
                    default:
                        break;
                }
            } else {
                // A negative id means an installed theme package, whose settings are read through
                // a context created for that package.
                String currentPackage2 = ThemePrefs.getCurrentPackage(this.appContext, null);
                if (currentPackage2 != null) {
                    loadConfig(currentPackage2);
                    if (this.themeName != null) {
                        Context createPackageContext = null;
                        // The package name from ThemeConfigService is used when it is known;
                        // otherwise the saved package name is used.
                        if (this.themePackage != null) {
                            createPackageContext = this.resourceHelper.createPackageContext(this.appContext, this.themePackage);
                        } else {
                            createPackageContext = this.resourceHelper.createPackageContext(this.appContext, this.themeName);
                        }
                        if (createPackageContext != null && intValue < 0) {
                            themeConfig = new ThemeConfig();
                            themeConfig.setId(intValue);
                            themeConfig.setPackageName(currentPackage2);
                            // Each setting is optional, and a resource id of 0 means the theme
                            // does not define it. Mode and animation then keep their defaults,
                            // while the font is set to null and the version becomes -1.
                            int resourceId = this.resourceHelper.getResourceId("@bool/theme_animate", createPackageContext);
                            if (resourceId != 0) {
                                themeConfig.setAnimated(this.resourceHelper.getBoolean2(createPackageContext, resourceId).booleanValue());
                            }
                            resourceId = this.resourceHelper.getResourceId("@string/theme_font", createPackageContext);
                            if (resourceId == 0) {
                                themeConfig.setFont(null);
                            } else {
                                themeConfig.setFont(this.resourceHelper.getString2(createPackageContext, resourceId));
                            }
                            resourceId = this.resourceHelper.getResourceId("@integer/theme_mode", createPackageContext);
                            if (resourceId != 0) {
                                themeConfig.setMode(this.resourceHelper.getInteger2(createPackageContext, resourceId).intValue());
                            }
                            int i = this.resourceHelper.getResourceId("@integer/version", createPackageContext);
                            if (i != 0) {
                                themeConfig.setVersion(this.resourceHelper.getInteger2(createPackageContext, i).intValue());
                            } else {
                                themeConfig.setVersion(-1);
                            }
                        }
                    }
                }
            }
            // Only a config that was actually built is stored, keyed by the skin id.
            if (!(themeConfig == null || hashMap == null)) {
                hashMap.put(Integer.valueOf(intValue), themeConfig);
            }
        }
        int intValue2 = Integer.valueOf(ThemePrefs.getThemeSkin(this.appContext, "-1")).intValue();
        String currentPackage3 = ThemePrefs.getCurrentPackage(this.appContext, null);
        // Example: with no saved skin, intValue2 is -1. The app context and the default id 1 are
        // then used and saved as ("1", the app's package), so the next refresh takes the early
        // return.
        if (intValue2 == -1 || currentPackage3 == null) {
            this.themeContext = this.appContext;
            this.currentThemeId = defaultThemeId;
            ThemePrefs.saveTheme(this.appContext, this.currentThemeId, this.themeContext.getPackageName());
            return;
        }
        // Otherwise the saved id becomes current and loadTheme builds its context.
        this.currentThemeId = intValue2;
        loadTheme(intValue2, currentPackage3);
    }

    /**
     * Sets themeContext to the app context for the default id. For another id it uses a context
     * for the theme package when refresh stored a config for that id, and null when none was
     * stored or anything throws. An id of -1 leaves themeContext unchanged.
     */
    private void loadTheme(int i, String str) {
        if (isDefaultTheme(i)) {
            this.themeContext = this.appContext;
        } else if (i != -1) {
            try {
                loadConfig(str);
                if (((ThemeConfig) this.themes.get(Integer.valueOf(i))) != null) {
                    if (this.themePackage != null) {
                        this.themeContext = this.resourceHelper.createPackageContext(this.appContext, this.themePackage);
                    } else {
                        this.themeContext = this.resourceHelper.createPackageContext(this.appContext, this.themeName);
                    }
                } else {
                    this.themeContext = null;
                }
            } catch (Exception e) {
                this.themeContext = null;
            }
        }
    }

    private void loadConfig(String str) {
        // The package and name are only filled while one of them is still null. Once both are set,
        // a different str is ignored.
        if (this.themePackage == null || this.themeName == null) {
            this.themePackage = ThemeConfigService.getThemePackage(this.appContext, str);
            this.themeName = str;
        }
    }

    @Override
    public final boolean isActive() {
        // A theme counts as active only when the base class reports active and the current id is
        // not the default one.
        return super.isActive() && !isDefaultTheme(this.currentThemeId);
    }

    public static boolean isDefaultTheme(int i) {
        return i == defaultThemeId;
    }

    /**
     * Creates the singleton on the first call only; later calls ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
    }

    /**
     * Creates the singleton on first use. An existing instance whose themeContext is null runs
     * refresh again, so a missing theme context is retried on each call.
     */
    public static ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        } else if (instance.themeContext == null) {
            instance.refresh();
        }
        return instance;
    }

    @Override
    protected final String getLayoutFile(int i) {
        return layoutFiles[i];
    }

    public final Drawable getAvatar(Drawable drawable, Activity activity) {
        // Falls back to the given drawable when loadResource returns null for "avatar".
        Drawable activityDefaultAvatar = loadResource("Drawable", "avatar", 0, activity);
        return activityDefaultAvatar == null ? drawable : activityDefaultAvatar;
    }

    /**
     * Unlike getAvatar, this has no fallback, so it returns whatever loadResource gives, including
     * null.
     */
    public final Drawable getBackground(Activity activity) {
        return loadResource("Drawable", "background", 0, activity);
    }

    /**
     * Returns the stored config whose package name equals the saved current package. It returns
     * null when no package is saved, the map was never built, or nothing matches.
     */
    public final ThemeConfig getCurrentTheme() {
        ThemeConfig themeConfig = null;
        final String currentPackage = ThemePrefs.getCurrentPackage(this.appContext, null);
        if (!TextUtils.isEmpty(currentPackage) && currentPackage != null && this.themes != null) {
            Iterator it = this.themes.entrySet().iterator();
            while (it.hasNext()) {
                ThemeConfig themeConfig2 = (ThemeConfig) ((Map.Entry) it.next()).getValue();
                if (currentPackage.equals(themeConfig2.getPackageName())) {
                    return themeConfig2;
                }
            }
        }
        return themeConfig;
    }
}
