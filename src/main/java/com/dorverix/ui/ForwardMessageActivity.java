package com.dorverix.ui;

/**
 * The compose screen opened to forward a message (ForwardMessageTask, the favourites' menu): a
 * new recipient, the forwarded text or multimedia copy, and it closes once the message is sent.
 */
public class ForwardMessageActivity extends ComposeMessageActivity {
}
