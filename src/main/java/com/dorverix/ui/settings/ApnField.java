/*
 * Selects which text preference ApnSettingSaveListener writes and which summary it updates.
 */
package com.dorverix.ui.settings;

enum ApnField {
    SIGNATURE,
    MMSC,
    MMS_PROXY,
    MMS_PORT
}
