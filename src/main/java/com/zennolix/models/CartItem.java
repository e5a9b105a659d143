package com.zennolix.models;

/**
 * A product in the e-shop cart with the quantity chosen.
 */
public class CartItem {

    public int quantity;
    public int price;
    public String name;
    public String detail;
    public String imageUrl;

    public CartItem(int quantity, int price, String name, String detail, String imageUrl) {
        this.quantity = quantity;
        this.price = price;
        this.name = name;
        this.detail = detail;
        this.imageUrl = imageUrl;
    }
}
