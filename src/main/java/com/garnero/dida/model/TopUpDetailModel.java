/*
 * Read-only history entry: interaction and target strings, an int score and a creation time as a
 * long.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class TopUpDetailModel implements Serializable {
    private String interaction;
    private String target;
    private int score;
    private long createdAt;

    public String getInteraction() { return interaction; }
    public String getTarget() { return target; }
    public int getScore() { return score; }
    public long getCreatedAt() { return createdAt; }
}
