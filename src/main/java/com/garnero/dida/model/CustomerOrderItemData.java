/*
 * Serializable order line with material id, names, pack data, unit price, quantity and a picture.
 * Quantity and unitPack are ints but unitPrice is a string, so a line total needs the price parsed
 * first.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class CustomerOrderItemData implements Serializable {
    private String id;
    private String materialId;
    private String name;
    private String title;
    private int unitPack;
    private String pkg;
    private String unitPrice;
    private int qty;
    private AvatarData avatar;

    public String getId() { return id; }
    public String getMaterialId() { return materialId; }
    public String getName() { return name; }
    public String getTitle() { return title; }
    public int getUnitPack() { return unitPack; }
    public String getPkg() { return pkg; }
    public String getUnitPrice() { return unitPrice; }
    public int getQty() { return qty; }
    public AvatarData getAvatar() { return avatar; }
}
