/*
 * Holds one chat entry: an id, its text, a timestamp and whether the user sent it or it arrived as
 * a translation; only the text and status are read back.
 */
package com.jalrefen.screentranslatorplus.chatview.models;

public class ChatMessage {

    public enum Status {
        SENT,
        RECEIVED
    }

    private String id;
    private String message;
    private long timestamp;
    private Status status;

    public ChatMessage(String id, String message, long timestamp, Status status) {
        this.id = id;
        this.message = message;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }
}
