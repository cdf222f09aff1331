/*
 * Read-only order totals: a count as int and total kept as a string.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class OrderCount implements Serializable {
    private int totalOrders;
    private String total;

    public int getTotalOrders() { return totalOrders; }
    public String getTotal() { return total; }
}
