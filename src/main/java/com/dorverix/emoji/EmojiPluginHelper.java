package com.dorverix.emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.dorverix.emoji.model.Emoji;

/**
 * Emoji pictures: a package (the emoji plugin, or this app) gives a drawable named
 * "emoji_<code point in hex>" per emoji; applyEmojis puts them over the emoji characters of a text.
 */
public final class EmojiPluginHelper {
    /** The loaded pictures by code point, with the package's resources at key -1. */
    private static final SparseArray<Object> pluginSet = new SparseArray<Object>();
    private static final SparseArray<Object> builtInSet = new SparseArray<Object>();
    private static volatile SparseArray<Object> current = builtInSet;

    private EmojiPluginHelper() {
    }

    public static SparseArray<Object> getPluginEmojiSet() {
        return pluginSet;
    }

    public static SparseArray<Object> getBuiltInEmojiSet() {
        return builtInSet;
    }

    /** Finds the package's emoji drawables for the panel's emojis; the set becomes the one used. */
    public static void loadPlugins(Context context, SparseArray<Object> set, String pkg) {
        Resources res;
        try {
            res = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        synchronized (set) {
            set.clear();
            set.put(-1, res);
            for (Emoji[] group : groups()) {
                for (Emoji emoji : group) {
                    int codePoint = emoji.getText().codePointAt(0);
                    int id = res.getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable", pkg);
                    if (id != 0) {
                        set.put(codePoint, id);
                    }
                }
            }
        }
        current = set;
    }

    private static Emoji[][] groups() {
        return new Emoji[][] {com.dorverix.emoji.model.EmojiGroupOne.emojis,
                com.dorverix.emoji.model.EmojiGroupTwo.emojis, com.dorverix.emoji.model.EmojiGroupThree.emojis,
                com.dorverix.emoji.model.EmojiGroupFour.emojis, com.dorverix.emoji.model.EmojiGroupFive.emojis};
    }

    /**
     * Puts a picture of size pixels over each emoji with one, from start to end (-1: the text's
     * end); emojis without a picture stay as text.
     */
    public static void applyEmojis(Context context, Spannable text, int size, int start, int end, boolean baseline) {
        SparseArray<Object> set = current;
        int last = end < 0 ? text.length() : Math.min(end, text.length());
        synchronized (set) {
            Resources res = (Resources) set.get(-1);
            if (res == null) {
                return;
            }
            for (int i = start; i < last; ) {
                int codePoint = Character.codePointAt(text, i);
                int length = Character.charCount(codePoint);
                Integer id = (Integer) set.get(codePoint);
                if (id != null) {
                    Drawable drawable = res.getDrawable(id);
                    drawable.setBounds(0, 0, size, size);
                    text.setSpan(new ImageSpan(drawable, baseline ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM),
                            i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i += length;
            }
        }
    }
}
