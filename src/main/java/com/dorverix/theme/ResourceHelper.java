/*
 * Base class for reading resources through a Context, with defaults a subclass can replace. The
 * getters, bitmap decoding and reference resolution already work against the context's own
 * Resources. getRawStream and createPackageContext return null here, so raw streams by name and
 * access to another package's resources need a subclass. ThemeManager installs
 * DefaultResourceHelper, which supplies both.
 */
package com.dorverix.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceHelper {
    /**
     * Returns null for every name, so callers must handle a missing stream.
     */
    public InputStream getRawStream(Context context, String str) {
        return null;
    }

    // Resolves references of the form "@[package:]type/name".
    public int getResourceId(String str, Context context) {
        // Unlike DefaultResourceHelper, a trailing ".xml" stays part of the name, so
        // "@drawable/icon.xml" is looked up under the name "icon.xml" unchanged.
        if (str == null) {
            return 0;
        }
        if (str.charAt(0) != '@') {
            return -1;
        }
        int i;
        String resourcePackage;
        int indexOf = str.indexOf(":");
        String packageName = context.getPackageName();
        // Example: "@string/theme_font" has no colon, so i stays 0. The type is substring(1, 7) =
        // "string", the name is "theme_font", and the package is the context's own.
        if (indexOf != -1) {
            i = indexOf;
            packageName = str.substring(1, indexOf);
        } else {
            i = 0;
        }
        indexOf = str.indexOf("/");
        String substring = str.substring(i + 1, indexOf);
        resourcePackage = str.substring(indexOf + 1);
        i = context.getResources().getIdentifier(resourcePackage, substring, packageName);
        return i;
    }

    public Bitmap decodeBitmap(Context context, int i, TypedValue typedValue, Rect rect) {
        InputStream inputStream;
        Bitmap bitmap = null;
        Resources resources = context.getResources();
        // typedValue is filled before the stream is opened so that the decoder knows the
        // resource's density; AvatarSettings.screenDensity is given to it as the screen density.
        resources.getValue(i, typedValue, true);
        try {
            inputStream = resources.openRawResource(i, typedValue);
        } catch (Exception e) {
            inputStream = null;
        }
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScreenDensity = AvatarSettings.screenDensity;
            try {
                // An OutOfMemoryError leaves the result null.
                bitmap = BitmapFactory.decodeResourceStream(resources, typedValue, inputStream, rect, options);
            } catch (OutOfMemoryError e2) {
            }
            // The stream is closed after each decode attempt, and errors on close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
        }
        return bitmap;
    }

    /**
     * These getters pass the id directly to Resources, so an unknown id throws
     * Resources.NotFoundException.
     */
    public ColorStateList getColors(Context context, int i) {
        return context.getResources().getColorStateList(i);
    }

    public void loadValue(Context context, int i, TypedValue typedValue) {
        context.getResources().getValue(i, typedValue, true);
    }

    public Drawable getDrawable2(Context context, int i) {
        return context.getResources().getDrawable(i);
    }

    public String getString2(Context context, int i) {
        return context.getResources().getString(i);
    }

    public Integer getInteger2(Context context, int i) {
        return Integer.valueOf(context.getResources().getInteger(i));
    }

    public Boolean getBoolean2(Context context, int i) {
        return Boolean.valueOf(context.getResources().getBoolean(i));
    }

    public String getResourceName2(Context context, int i) {
        return context.getResources().getResourceName(i);
    }

    /**
     * Returns null for every package, so the base helper cannot reach another package's resources.
     */
    public Context createPackageContext(Context context, String str) {
        return null;
    }
}
