/*
 * Read-only refund details: numeric status with its display text, creation time, number, and the
 * customer and check-in notes; there are no setters.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class RefundDetial implements Serializable {
    private int status;
    private long createdAt;
    private String no;
    private String customerNote;
    private String statusText;
    private String checkInNote;

    public int getStatus() { return status; }
    public long getCreatedAt() { return createdAt; }
    public String getNo() { return no; }
    public String getCustomerNote() { return customerNote; }
    public String getStatusText() { return statusText; }
    public String getCheckInNote() { return checkInNote; }
}
