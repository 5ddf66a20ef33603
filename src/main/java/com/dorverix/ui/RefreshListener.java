package com.dorverix.ui;

/** Told when the shown data should be queried again. */
public interface RefreshListener {
    void onRefresh();
}
