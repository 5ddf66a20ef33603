package com.dorverix.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The skin engine under ThemeManager. A theme package describes each screen in a raw XML file
 * (getLayoutFile: 0 conversation list, 1 compose, 2 pop-up) whose elements are entries keyed by
 * their tag and "name" attribute:
 * <pre>
 * &lt;theme&gt;
 *   &lt;Drawable name="avatar" value="@drawable/avatar"/&gt;
 *   &lt;Color name="arrow" value="#ffffffff"/&gt;
 *   &lt;Style name="ConversationList.Toolbar" background="@drawable/title" textColor="@color/title"
 *       statusBarColor="#ff303f9f"/&gt;
 * &lt;/theme&gt;
 * </pre>
 * A value is "#colour" or an "@type/name" reference into the theme package. A drawable or colour
 * the file does not list is looked up by name in the theme package, then in this app's own
 * resources (which is all there is while no theme package is open).
 */
public abstract class AvatarSettings {
    public static int screenDensity;
    protected Context appContext;
    protected ResourceHelper resourceHelper;
    protected Context themeContext;
    protected String themePackage;
    protected String themeName;
    protected int currentThemeId;
    private final BitmapCache bitmapCache = new BitmapCache();
    private final HashMap[] layouts = new HashMap[3];
    private Context layoutsContext;

    protected AvatarSettings(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        screenDensity = this.appContext.getResources().getDisplayMetrics().densityDpi;
    }

    public boolean isActive() {
        return this.themeContext != null;
    }

    protected abstract String getLayoutFile(int index);

    /** The theme's drawable of the given type ("Drawable") and name, or null. */
    public Drawable loadResource(String type, String name, int layoutIndex, Activity activity) {
        Resources res = activity != null ? activity.getResources() : this.appContext.getResources();
        HashMap entry = getEntry(type, name, layoutIndex);
        if (entry != null && entry.get("value") != null) {
            return resolveDrawable((String) entry.get("value"), res);
        }
        Context source = themeSource();
        if (source != null) {
            int id = this.resourceHelper.getResourceId("@" + type.toLowerCase() + "/" + name, source);
            if (id > 0) {
                return loadThemeDrawable(source, id, res);
            }
        }
        int id = this.appContext.getResources().getIdentifier(name, type.toLowerCase(), this.appContext.getPackageName());
        return id != 0 ? this.appContext.getResources().getDrawable(id) : null;
    }

    /** The theme's colour of the given type ("Color") and name; 0 when neither it nor the app has one. */
    public int getThemeColor(String type, String name, int layoutIndex) {
        HashMap entry = getEntry(type, name, layoutIndex);
        if (entry != null && entry.get("value") != null) {
            return resolveColor((String) entry.get("value"));
        }
        Context source = themeSource();
        if (source != null) {
            int id = this.resourceHelper.getResourceId("@" + type.toLowerCase() + "/" + name, source);
            if (id > 0) {
                return this.resourceHelper.getColors(source, id).getDefaultColor();
            }
        }
        int id = this.appContext.getResources().getIdentifier(name, type.toLowerCase(), this.appContext.getPackageName());
        return id != 0 ? this.appContext.getResources().getColor(id) : 0;
    }

    /**
     * Applies the named style of the layout file to the view: background (an AnimationDrawable is
     * started before the first draw), textColor (the view's text, or that of the TextViews inside
     * it) and statusBarColor (kept as a decimal string in the content description, where the
     * screens read it).
     */
    public void applyTheme(View view, String style, int layoutIndex, Activity activity) {
        HashMap entry = getEntry("Style", style, layoutIndex);
        if (entry == null || view == null) {
            return;
        }
        String value = (String) entry.get("background");
        if (value != null) {
            Drawable background = resolveDrawable(value, view.getResources());
            if (background != null) {
                view.setBackgroundDrawable(background);
                if (background instanceof AnimationDrawable) {
                    view.getViewTreeObserver().addOnPreDrawListener(new AnimationStarter(this, view));
                }
            }
        }
        value = (String) entry.get("textColor");
        if (value != null) {
            applyTextColor(view, resolveColor(value));
        }
        value = (String) entry.get("statusBarColor");
        if (value != null) {
            view.setContentDescription(String.valueOf(resolveColor(value)));
        }
    }

    public Drawable getWallpaperDrawable(Activity activity) {
        return loadResource("Drawable", "background", 0, activity);
    }

    /** Whether status icons are tinted with the theme's sms_count_color. */
    public boolean isThemeTinted() {
        return isActive() && getThemeColor("Color", "sms_count_color", 0) != 0;
    }

    // The names other screens call the lookups by.
    public final boolean isThemeActive() {
        return isActive();
    }

    public final boolean isAvailable() {
        return isActive();
    }

    public final Drawable getThemedDrawable(String type, String name, int layoutIndex, Activity activity) {
        return loadResource(type, name, layoutIndex, activity);
    }

    public final Drawable getThemeDrawable(String type, String name, int layoutIndex, Activity activity) {
        return loadResource(type, name, layoutIndex, activity);
    }

    public final Drawable getResource(String type, String name, int layoutIndex, Activity activity) {
        return loadResource(type, name, layoutIndex, activity);
    }

    public final Drawable getResource(String type, String name, int layoutIndex) {
        return loadResource(type, name, layoutIndex, null);
    }

    public final Drawable loadDrawable(String type, String name, int layoutIndex, Activity activity) {
        return loadResource(type, name, layoutIndex, activity);
    }

    public final int getThemedColor(String type, String name, int layoutIndex) {
        return getThemeColor(type, name, layoutIndex);
    }

    public final int getColorSetting(String type, String name, int layoutIndex) {
        return getThemeColor(type, name, layoutIndex);
    }

    public final void applyThemedView(View view, String style, int layoutIndex, Activity activity) {
        applyTheme(view, style, layoutIndex, activity);
    }

    public final void applyThemeToView(View view, String style, int layoutIndex, Activity activity) {
        applyTheme(view, style, layoutIndex, activity);
    }

    /** The open theme package, or null while the app's own resources are the theme. */
    private Context themeSource() {
        if (this.themeContext == null || this.resourceHelper == null || this.themeContext == this.appContext) {
            return null;
        }
        return this.themeContext;
    }

    private HashMap getEntry(String type, String name, int layoutIndex) {
        HashMap layout = getLayout(layoutIndex);
        return layout != null ? (HashMap) layout.get(type + "/" + name) : null;
    }

    /** Parses the layout file once per theme context; entries map "Tag/name" to the attributes. */
    private synchronized HashMap getLayout(int layoutIndex) {
        Context source = themeSource();
        if (source == null) {
            return null;
        }
        if (this.layoutsContext != source) {
            this.layoutsContext = source;
            for (int i = 0; i < this.layouts.length; i++) {
                this.layouts[i] = null;
            }
        }
        if (this.layouts[layoutIndex] == null) {
            HashMap layout = new HashMap();
            String file = getLayoutFile(layoutIndex);
            InputStream in = null;
            // A bundle package holds several themes; one of them may ship "<code>_<file>".
            if (this.themePackage != null && this.themeName != null && !this.themePackage.equals(this.themeName)) {
                in = this.resourceHelper.getRawStream(source, this.themeName.substring(this.themeName.lastIndexOf('.') + 1) + "_" + file);
            }
            if (in == null) {
                in = this.resourceHelper.getRawStream(source, file);
            }
            if (in != null) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG || parser.getAttributeValue(null, "name") == null) {
                            continue;
                        }
                        HashMap attributes = new HashMap();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        layout.put(parser.getName() + "/" + parser.getAttributeValue(null, "name"), attributes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            this.layouts[layoutIndex] = layout;
        }
        return this.layouts[layoutIndex];
    }

    private Drawable resolveDrawable(String value, Resources res) {
        if (value.startsWith("#")) {
            return new ColorDrawable(Color.parseColor(value));
        }
        Context source = themeSource();
        int id = source != null ? this.resourceHelper.getResourceId(value, source) : 0;
        return id > 0 ? loadThemeDrawable(source, id, res) : null;
    }

    private int resolveColor(String value) {
        if (value.startsWith("#")) {
            return Color.parseColor(value);
        }
        Context source = themeSource();
        int id = source != null ? this.resourceHelper.getResourceId(value, source) : 0;
        return id > 0 ? this.resourceHelper.getColors(source, id).getDefaultColor() : 0;
    }

    /** Image resources of the theme package are decoded once and kept with their nine-patch padding. */
    private Drawable loadThemeDrawable(Context source, int id, Resources res) {
        CacheEntry cached = this.bitmapCache.get(id);
        if (cached == null) {
            TypedValue value = new TypedValue();
            this.resourceHelper.loadValue(source, id, value);
            if (value.string == null || value.string.toString().endsWith(".xml")) {
                return this.resourceHelper.getDrawable2(source, id);
            }
            Rect padding = new Rect();
            Bitmap bitmap = this.resourceHelper.decodeBitmap(source, id, value, padding);
            this.bitmapCache.put(id, bitmap, padding);
            cached = this.bitmapCache.get(id);
            if (cached == null) {
                return null;
            }
        }
        byte[] chunk = cached.bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(res, cached.bitmap, chunk, new Rect(cached.padding), null);
        }
        return new BitmapDrawable(res, cached.bitmap);
    }

    private static void applyTextColor(View view, int color) {
        if (view instanceof Toolbar) {
            ((Toolbar) view).setTitleTextColor(color);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }
}
