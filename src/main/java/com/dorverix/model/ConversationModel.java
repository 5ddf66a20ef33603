package com.dorverix.model;

/**
 * The base of the multimedia message models. Written for the compose screen's text jobs only,
 * which need the type; the multimedia side (issue 9) gives it its members.
 */
public abstract class ConversationModel {
}
