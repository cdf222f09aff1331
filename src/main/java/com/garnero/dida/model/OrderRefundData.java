/*
 * Refund input built only through setters: a customer note and a list of items, each naming an id
 * and a quantity; nothing here reads them back.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderRefundData implements Serializable {
    private String customerNote;
    private ArrayList<ItemsBean> items;

    public void setCustomerNote(String customerNote) { this.customerNote = customerNote; }
    public void setItems(ArrayList<ItemsBean> items) { this.items = items; }

    public static class ItemsBean implements Serializable {
        private String id;
        private int qty;

        public void setId(String id) { this.id = id; }
        public void setQty(int qty) { this.qty = qty; }
    }
}
