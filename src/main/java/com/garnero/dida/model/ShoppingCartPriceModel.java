/*
 * Price summary: quantity can only be set, while price, a string, can be set and read.
 */
package com.garnero.dida.model;

public class ShoppingCartPriceModel {
    private int quantity;
    private String price;

    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
