/*
 * Read-only comment: note text, creation time as a long and the customer who wrote it.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class VodsCommentModel implements Serializable {
    private String note;
    private long createdAt;
    private CommentModel.Customer customer;

    public String getNote() { return note; }
    public long getCreatedAt() { return createdAt; }
    public CommentModel.Customer getCustomer() { return customer; }
}
