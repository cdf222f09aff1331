/*
 * Read-only message: title, content and creation time as a long.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class MsgModel implements Serializable {
    private String title;
    private String content;
    private long createdAt;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getCreatedAt() { return createdAt; }
}
