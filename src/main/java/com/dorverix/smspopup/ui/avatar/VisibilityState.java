/*
 * Tells AvatarView.animateFade which way to fade; the show listener passes SHOW.
 */
package com.dorverix.smspopup.ui.avatar;

enum VisibilityState {
    SHOW, HIDE;
}
