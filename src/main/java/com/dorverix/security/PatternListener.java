package com.dorverix.security;

import java.util.List;

/**
 * Told by LockPatternView as the user draws; the lists hold PatternCell.
 */
public interface PatternListener {
    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List pattern);

    void onPatternDetected(List pattern);
}
