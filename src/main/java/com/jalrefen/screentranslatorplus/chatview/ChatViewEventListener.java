/*
 * Declares two abstract hooks, for typing starting and stopping, that subclasses must implement.
 */
package com.jalrefen.screentranslatorplus.chatview;

public abstract class ChatViewEventListener {
    public abstract void userIsTyping();

    public abstract void userHasStoppedTyping();
}
