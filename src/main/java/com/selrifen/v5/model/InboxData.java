/*
 * Mirrors one page of inbox JSON: an unread count and a list of messages, each with a title and
 * content.
 */
package com.selrifen.v5.model;

import java.util.List;

/**
 * The "data" of the inbox reply, read with Gson.
 */
public class InboxData {

    /**
     * Field names must match the JSON keys, because Gson fills fields by name; a renamed field
     * silently keeps its default.
     */
    private int total_unread;
    private List<Message> messages;

    public int getTotal_unread() {
        return total_unread;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
