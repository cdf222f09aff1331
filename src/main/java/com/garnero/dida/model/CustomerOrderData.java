/*
 * Serializable customer order with a number, status, totals, line items, a comment flag and
 * shipment details. Every field except showAll has only a getter.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.List;

public class CustomerOrderData implements Serializable {
    private String id;
    private String no;
    private long createdAt;
    private List<CustomerOrderItemData> items;
    private String status;
    private String statusText;
    /**
     * Totals are kept as strings, so they must be parsed before any arithmetic.
     */
    private String total;
    private String totalSales;
    /**
     * The only field with a setter. setIsShowAll changes it on this instance, and because the
     * class is Serializable the changed value goes along when the instance is put into an Intent.
     */
    private boolean showAll;
    private CustomerInteraction customerInteraction;
    private Express express;

    public String getId() { return id; }
    public String getNo() { return no; }
    public long getCreatedAt() { return createdAt; }
    public List<CustomerOrderItemData> getItems() { return items; }
    public String getStatus() { return status; }
    public String getStatusText() { return statusText; }
    public String getTotal() { return total; }
    public String getTotalSales() { return totalSales; }
    public boolean isShowAll() { return showAll; }
    public void setIsShowAll(boolean showAll) { this.showAll = showAll; }
    public CustomerInteraction getCustomerInteraction() { return customerInteraction; }
    public Express getExpress() { return express; }

    public static class CustomerInteraction implements Serializable {
        private boolean commentated;

        public boolean isCommentated() { return commentated; }
    }

    public static class Express implements Serializable {
        private String name;
        private String no;

        public String getName() { return name; }
        public String getNo() { return no; }
    }
}
