/*
 * Holds one product line of an order: quantity, additions, size, price and title, all kept as
 * strings and set once in the constructor, with no value parsed or checked.
 */
package com.menu.app.delivery.Model;

/**
 * One product row of an order.
 */
public class Model_items {
    String count, addtions, size, price, title;

    public Model_items(String count, String addtions, String size, String price, String title) {
        this.count = count;
        this.addtions = addtions;
        this.size = size;
        this.price = price;
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public String getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
