/*
 * Feeds a grid of ThemeEntry rows, filling each row's title, preview, new or hot badge and
 * selected check. In full mode the preview comes from the title-keyed cache first. On a miss it is
 * decoded by AdapterPreviewTask from the file at previewKey, or downloaded by ThemeBitmapTask
 * using subtitle. In compact mode a ThemeImageLoader thread reads a drawable resource, scales it
 * with scaleDrawable and posts it through imageHandler, which skips views whose tag changed
 * meanwhile. getCachedPreview reserves cache slots and loadPreviewBitmap fills them, both locking
 * on the map.
 */
package com.dorverix.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.util.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Binds ThemeEntry rows in one of two modes. Full mode uses a local preview file or a URL, with a
 * cache keyed by theme name. Compact mode loads drawables from package resources on separate
 * threads.
 */
public final class ThemeAdapter extends BaseAdapter implements AbsListView.RecyclerListener
{
    /**
     * Marker compared with the preview view's content description. A match makes getView leave
     * that view's background as it is.
     */
    private final String backgroundSetTag;
    /**
     * Maps a title to a one-element Bitmap array. The array itself is the slot, so a reserved
     * entry can be filled later without another map write. Every access locks on the map itself.
     */
    private HashMap bitmapCache;
    public List themes;
    /**
     * Created on the thread that constructs the adapter, so ImageHandler handles its messages on
     * that thread's looper.
     */
    Handler imageHandler;
    protected LayoutInflater inflater;
    private Context context;
    private boolean compact;
    public static final String[] previewFileNames;
    
    static {
        previewFileNames = new String[] { "theme_preview1", "theme_preview", "preview", "preview1", "themepreview" };
    }
    
    public ThemeAdapter(final Context context, final List themes, final boolean compact) {
        this.compact = false;
        this.backgroundSetTag = "IMG_BACKGROUND_IS_SET";
        this.imageHandler = new ImageHandler(this);
        this.context = context;
        this.bitmapCache = new HashMap();
        this.themes = themes;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.compact = compact;
    }
    
    @Override
    public final int getCount() {
        int size;
        if (this.themes != null) {
            size = this.themes.size();
        }
        else {
            size = 0;
        }
        return size;
    }
    
    @Override
    public final Object getItem(final int position) {
        return (ThemeEntry)this.themes.get(position);
    }
    
    @Override
    public final long getItemId(final int position) {
        return position;
    }
    
    @Override
    public final View getView(final int position, final View view, final ViewGroup viewGroup) {
        View inflate = view;
        // A recycled row is reused as is and only a null one is inflated. A position at or past
        // the end of themes returns the row without rebinding it.
        if (view == null) {
            inflate = this.inflater.inflate(R.layout.theme_grid_item, viewGroup, false);
        }
        if (position < this.themes.size()) {
            final ThemeEntry themeItem = (ThemeEntry)this.themes.get(position);
            ((TextView)inflate.findViewById(R.id.theme_item_title)).setText((CharSequence)themeItem.title);
            final ImageView imageView = (ImageView)inflate.findViewById(R.id.theme_item_preview);
            if (imageView.getContentDescription() == null || !imageView.getContentDescription().equals(this.backgroundSetTag)) {
                try {
                    if (!this.compact) {
                        // The lookup is by title. On first use getCachedPreview reserves an empty
                        // slot, so null here means not decoded yet rather than not found.
                        final Bitmap cachedPreview = this.getCachedPreview(themeItem.title);
                        if (cachedPreview == null) {
                            boolean exists;
                            if (themeItem.previewKey == null) {
                                exists = false;
                            }
                            else {
                                // In full mode previewKey is a file path. An existing file is
                                // decoded by AdapterPreviewTask on the thread pool, which also
                                // stores the result in the cache.
                                exists = new File(themeItem.previewKey).exists();
                            }
                            if (exists) {
                                final AdapterPreviewTask adapterPreviewTask = new AdapterPreviewTask(this);
                                adapterPreviewTask.setImageView(imageView);
                                adapterPreviewTask.setPosition(position);
                                adapterPreviewTask.setTheme(themeItem);
                                adapterPreviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                            else if (themeItem.subtitle != null) {
                                imageView.setBackgroundResource(0);
                                final ThemeBitmapTask themeBitmapTask = new ThemeBitmapTask(this);
                                themeBitmapTask.setImageView(imageView);
                                themeBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { themeItem.subtitle, themeItem.title });
                            }
                            else {
                                imageView.setBackgroundResource(0);
                            }
                        }
                        else {
                            imageView.setBackgroundDrawable((Drawable)new BitmapDrawable(cachedPreview));
                        }
                    }
                    else if (themeItem.packageName == null || themeItem.packageName.equals(this.context.getPackageName()) || themeItem.packageName.equals("theme_compact") || themeItem.packageName.equals("theme_color")) {
                        // ImageHandler compares this tag with the result's tag before applying the
                        // drawable. A row rebound to another entry therefore ignores the late
                        // result.
                        imageView.setTag((Object)themeItem.previewKey);
                        this.loadThemeImageAsync(this.context, themeItem.previewKey, this.context.getPackageName(), imageView, themeItem.previewKey);
                    }
                    else if (themeItem.sourcePackage != null) {
                        // Flags 3 combine CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY. A
                        // package that is not installed throws NameNotFoundException, which the
                        // Exception handler below turns into a blank preview.
                        final Context packageContext = this.context.createPackageContext(themeItem.sourcePackage, 3);
                        if (themeItem.previewKey != null) {
                            imageView.setTag((Object)themeItem.previewKey);
                            this.loadThemeImageAsync(packageContext, themeItem.previewKey, themeItem.sourcePackage, imageView, themeItem.previewKey);
                        }
                        else {
                            imageView.setTag((Object)themeItem.sourcePackage);
                            // Without a previewKey, the source package name itself is used as the
                            // drawable resource name.
                            this.loadThemeImageAsync(packageContext, themeItem.sourcePackage, themeItem.sourcePackage, imageView, themeItem.sourcePackage);
                        }
                    }
                    else {
                        // Otherwise the drawable named theme_preview is read from the entry's own
                        // package.
                        final Context packageContext2 = this.context.createPackageContext(themeItem.packageName, 3);
                        imageView.setTag((Object)themeItem.packageName);
                        this.loadThemeImageAsync(packageContext2, "theme_preview", themeItem.packageName, imageView, themeItem.packageName);
                    }
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    DebugLog.traceDebug("setThemeViewBitmap--OutOfMemoryError!!!");
                    System.gc();
                    imageView.setBackgroundResource(0);
                }
                catch (Exception ex) {
                    DebugLog.traceDebug("setThemeViewBitmap--LocalOutOfMemoryError!!!");
                    imageView.setBackgroundResource(0);
                }
            }
            // Priority 1 shows the new badge and 2 shows the hot badge. Any other value hides
            // both.
            switch (themeItem.priority) {
                case 1: {
                    inflate.findViewById(R.id.theme_item_new).setVisibility(View.VISIBLE);
                    inflate.findViewById(R.id.theme_item_hot).setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    inflate.findViewById(R.id.theme_item_new).setVisibility(View.GONE);
                    inflate.findViewById(R.id.theme_item_hot).setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    inflate.findViewById(R.id.theme_item_new).setVisibility(View.GONE);
                    inflate.findViewById(R.id.theme_item_hot).setVisibility(View.GONE);
                    break;
                }
            }
            final ImageView imageView2 = (ImageView)inflate.findViewById(R.id.theme_item_selected);
            if (themeItem.selected) {
                imageView2.setImageResource(R.drawable.theme_item_check);
                imageView2.setVisibility(View.VISIBLE);
            }
            else {
                imageView2.setVisibility(View.GONE);
            }
        }
        return inflate;
    }
    
    @Override
    public final void onMovedToScrapHeap(final View view) {
        // Uses ViewHolderUtil, so repeated recycling of the same row skips findViewById.
        final TextView textView = (TextView)ViewHolderUtil.findViewCached(view, R.id.theme_item_title);
        final ImageView imageView = (ImageView)ViewHolderUtil.findViewCached(view, R.id.theme_item_preview);
        final ImageView imageView2 = (ImageView)ViewHolderUtil.findViewCached(view, R.id.theme_item_selected);
        if (textView != null) {
            textView.setText((CharSequence)null);
        }
        // Only previews with a content description are stripped. Detaching the drawable's callback
        // stops it from holding a reference back to the recycled view.
        if (imageView != null && imageView.getContentDescription() != null) {
            final Drawable background = imageView.getBackground();
            if (background != null) {
                background.setCallback(null);
            }
            imageView.setBackgroundDrawable((Drawable)null);
            imageView.setContentDescription((CharSequence)null);
        }
        if (imageView2 != null) {
            imageView2.setImageDrawable((Drawable)null);
        }
    }
    
    /**
     * Blanks every entry's fields, empties and drops the list, and drops context and inflater.
     * Afterwards getCount returns 0 and loadPreviewBitmap returns null, so preview tasks still in
     * flight end without reading the list.
     */
    public final void release() {
        this.context = null;
        this.inflater = null;
        for (final ThemeEntry themeItem : (List<ThemeEntry>)this.themes) {
            themeItem.title = null;
            themeItem.packageName = null;
            themeItem.previewKey = null;
            themeItem.selected = false;
            themeItem.priority = 0;
            themeItem.sourcePackage = null;
        }
        this.themes.clear();
        this.themes = null;
    }
    
    /**
     * Runs on an AsyncTask worker. It returns null when themes is gone or position is out of
     * range, for example position 5 in a three-item list. Otherwise it finds or creates the
     * title's slot under the lock and decodes into it if empty.
     */
    final Bitmap loadPreviewBitmap(final int position, final String path) {
        Bitmap bitmap;
        if (this.themes == null || position >= this.themes.size() || this.themes.get(position) == null) {
            bitmap = null;
        }
        else {
            final String themeName = ((ThemeEntry)this.themes.get(position)).title;
            Bitmap[] cached;
            synchronized (this.bitmapCache) {
                if ((cached = (Bitmap[])this.bitmapCache.get(themeName)) == null) {
                    cached = new Bitmap[] { null };
                    this.bitmapCache.put(themeName, cached);
                }
            }
            // Only the map access is locked. The decode and the file delete run outside the lock,
            // so other rows' lookups are not held up while a file is read.
            if (cached[0] == null) {
                cached[0] = ImageUtils.decodeSampledFile(path, 169, 286);
                if (cached[0] == null) {
                    // An undecodable preview file is removed
                    try {
                        new File(path).delete();
                    }
                    catch (Exception ex) {}
                }
            }
            bitmap = cached[0];
        }
        return bitmap;
    }
    
    /**
     * Returns the slot's bitmap, which stays null until loadPreviewBitmap fills it. On a miss it
     * resolves a package context for the name, falling back to the adapter's context when no such
     * package exists. It then reserves an empty slot, so the first call for a name always returns
     * null.
     */
    private Bitmap getCachedPreview(final String packageName) {
        Bitmap[] cached;
        synchronized (this.bitmapCache) {
            cached = (Bitmap[])this.bitmapCache.get(packageName);
        }
        if (cached == null) {
            if (this.themes == null) {
                return null;
            }
            Context packageContext;
            try {
                packageContext = this.context.createPackageContext(packageName, 2);
            }
            catch (PackageManager.NameNotFoundException ex) {
                packageContext = this.context;
            }
            if (packageContext == null) {
                return null;
            }
            // Reserves a cache slot that loadPreviewBitmap fills later
            synchronized (this.bitmapCache) {
                // The map is checked again under the lock because another caller may have reserved
                // the slot since the first lookup. Reusing that slot keeps a single array per
                // name.
                final Bitmap[] existing = (Bitmap[])this.bitmapCache.get(packageName);
                if (existing != null) {
                    cached = existing;
                }
                else {
                    cached = new Bitmap[1];
                    this.bitmapCache.put(packageName, cached);
                }
            }
        }
        return cached[0];
    }
    
    /**
     * Each call starts a new thread. The result comes back only through imageHandler.
     */
    private void loadThemeImageAsync(final Context context, final String resourceName, final String resourcePackage, final ImageView imageView, final String tag) {
        new Thread(new ThemeImageLoader(this, context, resourceName, resourcePackage, imageView, tag)).start();
    }
    
    /**
     * Draws the drawable at its intrinsic size into a bitmap, then copies that bitmap through a
     * scaling matrix to width by height. Example: a 200 by 400 drawable with a 100 by 200 target
     * gets scale 0.5 on both axes and yields a 100 by 200 BitmapDrawable. Any exception, such as
     * from a drawable whose intrinsic size is -1, returns the original drawable unchanged.
     */
    final Drawable scaleDrawable(Drawable drawable, final int width, final int height) {
        try {
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            final int intrinsicWidth2 = drawable.getIntrinsicWidth();
            final int intrinsicHeight2 = drawable.getIntrinsicHeight();
            Bitmap.Config config;
            // getOpacity returns PixelFormat.OPAQUE (-1) for opaque drawables, which use the
            // smaller RGB_565 format. Anything that may be translucent keeps alpha with ARGB_8888.
            if (drawable.getOpacity() != -1) {
                config = Bitmap.Config.ARGB_8888;
            }
            else {
                config = Bitmap.Config.RGB_565;
            }
            final Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth2, intrinsicHeight2, config);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, intrinsicWidth2, intrinsicHeight2);
            drawable.draw(canvas);
            final Matrix matrix = new Matrix();
            matrix.postScale((float)width / intrinsicWidth, (float)height / intrinsicHeight);
            drawable = (Drawable)new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, 0, intrinsicWidth, intrinsicHeight, matrix, true));
        }
        catch (Exception ex) {}
        return drawable;
    }
}
