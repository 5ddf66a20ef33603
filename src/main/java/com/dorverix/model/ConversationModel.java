package com.dorverix.model;

/**
 * The base of the multimedia message models. It has no members of its own: the thumbnail
 * presenters hold a model by this type, and the subclass Slideshow has the members.
 */
public abstract class ConversationModel {
}
