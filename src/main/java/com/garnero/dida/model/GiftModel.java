/*
 * Serializable gift with an id, a name, a picture and an integer score. All fields have getters
 * only.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class GiftModel implements Serializable {
    private String id;
    private String name;
    private int score;
    private AvatarData avatar;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getScore() { return score; }
    public AvatarData getAvatar() { return avatar; }
}
