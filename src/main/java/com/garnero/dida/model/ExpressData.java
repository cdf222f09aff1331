/*
 * Serializable tracking step made of a time and its description text, both strings.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class ExpressData implements Serializable {
    private String time;
    private String context;

    public String getTime() { return time; }
    public String getContext() { return context; }
}
