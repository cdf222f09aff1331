/*
 * Serializable favorite entry made of its own id and the favorited MaterialData.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class FavoriteModel implements Serializable {
    private String id;
    private MaterialData material;

    public String getId() { return id; }
    public MaterialData getMaterial() { return material; }
}
