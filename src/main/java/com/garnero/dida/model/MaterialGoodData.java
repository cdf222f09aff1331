/*
 * Groups several MaterialData entries under one goods record with its descriptive fields. clone is
 * a shallow Object.clone copy, so the copy shares the materials list until setMaterials gives it a
 * list of its own.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialGoodData implements Serializable, Cloneable {
    private String id;
    private String title;
    private String brief;
    private AvatarData avatar;
    private ArrayList<MaterialData> materials;
    private String brand;
    private String stateOfOrigin;
    private String kind;
    private String barcode;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getBrief() { return brief; }
    public AvatarData getAvatar() { return avatar; }
    public ArrayList<MaterialData> getMaterials() { return materials; }
    public void setMaterials(ArrayList<MaterialData> materials) { this.materials = materials; }
    public String getBrand() { return brand; }
    public String getStateOfOrigin() { return stateOfOrigin; }
    public String getKind() { return kind; }
    public String getBarcode() { return barcode; }

    @Override
    public MaterialGoodData clone() {
        // Cannot throw, since the class is Cloneable; the AssertionError only satisfies the
        // checked exception.
        try { return (MaterialGoodData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
