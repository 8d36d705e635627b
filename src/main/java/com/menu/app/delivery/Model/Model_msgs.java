/*
 * Holds one chat message as strings: sender, receiver and order ids plus the text, set once in the
 * constructor; callers read back the sender id and the text.
 */
package com.menu.app.delivery.Model;

/**
 * One chat message.
 */
public class Model_msgs {
    String sender_id, receiver_id, order_id, message;

    public Model_msgs(String sender_id, String receiver_id, String order_id, String message) {
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.order_id = order_id;
        this.message = message;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getMessage() {
        return message;
    }
}
