/*
 * Holds one order row as parsed from the driver orders list. SplashActivity fills it from the
 * reply's JSON fields, and the order adapter reads it back through the getters.
 */
package com.menu.app.delivery.Model;

/**
 * One order in the driver's list.
 */
public class Model_Order {
    /**
     * Every value is kept as the server's string, ids and statuses included; the order list reads
     * o_status together with order_driver_status to pick a row's status text and colour.
     */
    String orderid, storename, storephoto, address, datecreate, o_status, order_driver_status;

    public Model_Order(String orderid, String storename, String storephoto, String address, String datecreate, String o_status, String order_driver_status) {
        this.orderid = orderid;
        this.storename = storename;
        this.storephoto = storephoto;
        this.address = address;
        this.datecreate = datecreate;
        this.o_status = o_status;
        this.order_driver_status = order_driver_status;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getStorename() {
        return storename;
    }

    public String getStorephoto() {
        return storephoto;
    }

    public String getAddress() {
        return address;
    }

    public String getDatecreate() {
        return datecreate;
    }

    public String getO_status() {
        return o_status;
    }

    public String getOrder_driver_status() {
        return order_driver_status;
    }
}
