/*
 * Reads resources through a given Context. It resolves textual "@type/name" references to ids,
 * opens raw streams by name, decodes bitmaps against the app's screen density, and builds contexts
 * for other installed packages. Unlike the base helper, it returns a real stream from getRawStream
 * and a real context from createPackageContext, and it strips ".xml" from reference names.
 * Failures to open or decode come back as null, while the plain getters let resource lookup
 * exceptions pass through.
 */
package com.dorverix.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultResourceHelper extends ResourceHelper {
    @Override
    public final InputStream getRawStream(Context context, String str) {
        InputStream inputStream;
        // The name is looked up as "@raw/<name>" in the context's own package. An unknown name
        // gives id 0, openRawResource then throws, and the catch turns that into null.
        try {
            inputStream = context.getResources().openRawResource(getResourceId("@raw/" + str, context));
        } catch (Exception e) {
            inputStream = null;
        }
        return inputStream;
    }

    @Override
    public final Bitmap decodeBitmap(Context context, int i, TypedValue typedValue, Rect rect) {
        InputStream inputStream;
        Bitmap bitmap = null;
        Resources resources = context.getResources();
        // typedValue is filled first, with references resolved, so that decodeResourceStream knows
        // the resource's stored density when it scales the image.
        resources.getValue(i, typedValue, true);
        try {
            inputStream = resources.openRawResource(i, typedValue);
        } catch (Exception e) {
            inputStream = null;
        }
        if (inputStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScreenDensity = AvatarSettings.screenDensity;
            // An OutOfMemoryError while decoding leaves bitmap null instead of ending the app.
            // rect, when given, receives the image's padding.
            try {
                bitmap = BitmapFactory.decodeResourceStream(resources, typedValue, inputStream, rect, options);
            } catch (OutOfMemoryError e2) {
            }
            // The stream is closed whether or not decoding succeeded, and any failure to close is
            // ignored.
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
     * This getter and the ones below pass the id straight to the context's Resources, so an
     * unknown id surfaces as Resources.NotFoundException.
     */
    @Override
    public final ColorStateList getColors(Context context, int i) {
        return context.getResources().getColorStateList(i);
    }

    @Override
    public final void loadValue(Context context, int i, TypedValue typedValue) {
        // Passing true resolves references, so typedValue holds the final value rather than
        // another resource id.
        context.getResources().getValue(i, typedValue, true);
    }

    @Override
    public final Drawable getDrawable2(Context context, int i) {
        return context.getResources().getDrawable(i);
    }

    @Override
    public final String getString2(Context context, int i) {
        return context.getResources().getString(i);
    }

    @Override
    public final Integer getInteger2(Context context, int i) {
        return Integer.valueOf(context.getResources().getInteger(i));
    }

    @Override
    public final Boolean getBoolean2(Context context, int i) {
        return Boolean.valueOf(context.getResources().getBoolean(i));
    }

    @Override
    public final String getResourceName2(Context context, int i) {
        return context.getResources().getResourceName(i);
    }

    // Resolves references of the form "@[package:]type/name", dropping a trailing ".xml" from the name.
    @Override
    public final int getResourceId(String str, Context context) {
        // A null reference gives 0, the same value getIdentifier returns for an unknown name. Text
        // that does not start with '@' gives -1, so callers can tell it apart from an unresolved
        // reference.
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
        // Example: for "@android:drawable/icon.xml" the colon is at 8, so the package is
        // "android". The slash is at 17, so the type is substring(9, 17) = "drawable" and the name
        // is "icon.xml", trimmed below to "icon".
        if (indexOf != -1) {
            i = indexOf;
            packageName = str.substring(1, indexOf);
        } else {
            i = 0;
        }
        indexOf = str.indexOf("/");
        String substring = str.substring(i + 1, indexOf);
        resourcePackage = str.substring(indexOf + 1);
        // Trimming lets a file-style name such as "icon.xml" match the resource entry "icon".
        if (resourcePackage.endsWith(".xml")) {
            resourcePackage = resourcePackage.substring(0, resourcePackage.length() - 4);
        }
        i = context.getResources().getIdentifier(resourcePackage, substring, packageName);
        return i;
    }

    @Override
    public final Context createPackageContext(Context context, String str) {
        // Flag 2 is Context.CONTEXT_IGNORE_SECURITY. A package that is not installed gives null
        // instead of an exception.
        try {
            return context.createPackageContext(str, 2);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
