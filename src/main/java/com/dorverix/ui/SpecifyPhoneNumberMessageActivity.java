package com.dorverix.ui;

/** The compose screen opened from a number in a message ("send message"), addressed to it. */
public class SpecifyPhoneNumberMessageActivity extends ComposeMessageActivity {
}
