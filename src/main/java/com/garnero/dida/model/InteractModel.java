/*
 * Serializable interaction line with a level, a name and content, all plain strings read through
 * getters.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class InteractModel implements Serializable {
    private String level;
    private String name;
    private String content;

    public String getLevel() { return level; }
    public String getName() { return name; }
    public String getContent() { return content; }
}
