/*
 * Holds one notification as parsed from the push_notification list: its id, title, body, type and
 * related order id, all as strings.
 */
package com.menu.app.delivery.Model;

/**
 * One notification sent to the driver; type "order" names an order.
 */
public class Model_noti {
    /**
     * order_id may be empty when the type is not order; the notification list opens an order only
     * for type order, and ListsTest checks this with type general.
     */
    String push_not_id, not_title, not_body, not_type, order_id;

    public Model_noti(String push_not_id, String not_title, String not_body, String not_type, String order_id) {
        this.push_not_id = push_not_id;
        this.not_title = not_title;
        this.not_body = not_body;
        this.not_type = not_type;
        this.order_id = order_id;
    }

    public String getPush_not_id() {
        return push_not_id;
    }

    public String getNot_title() {
        return not_title;
    }

    public String getNot_body() {
        return not_body;
    }

    public String getNot_type() {
        return not_type;
    }

    public String getOrder_id() {
        return order_id;
    }
}
