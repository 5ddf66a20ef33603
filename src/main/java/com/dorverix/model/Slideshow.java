package com.dorverix.model;

/**
 * The slides of a multimedia message. Written for the compose screen's text jobs only, which need
 * the type (a text message has none); the multimedia side (issue 9) gives it its members.
 */
public class Slideshow extends ConversationModel {
}
