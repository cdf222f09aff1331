/*
 * Serializable hot-list item that pairs a MaterialData with a separate display picture.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class HotModel implements Serializable {
    private MaterialData goodMaterial;
    private AvatarData avatar;

    public MaterialData getGoodMaterial() { return goodMaterial; }
    public AvatarData getAvatar() { return avatar; }
}
