/*
 * Creates the one LetterTileProvider eagerly with the class, so every caller of getInstance and
 * getProvider gets the same objects without locking.
 */
package com.dorverix.lib.ui;

/**
 * Hands out the app's one LetterTileProvider.
 */
public final class LetterTileFactory {
    private static final LetterTileFactory instance = new LetterTileFactory();
    private final LetterTileProvider provider = new LetterTileProvider();

    private LetterTileFactory() {
    }

    public static LetterTileFactory getInstance() {
        return instance;
    }

    public LetterTileProvider getProvider() {
        return provider;
    }
}
