/*
 * Models one material of a MaterialData/MaterialGoodData pair, with its prices, pictures, package
 * options and properties, plus qty and selected flags that screens change through setters. clone
 * and PackagesBean.clone are shallow Object.clone copies. A copy shares good, avatar and the lists
 * with its original, so setting qty or selected on the copy leaves the original as it was, but
 * editing a shared list changes both.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialData implements Serializable, Cloneable {
    private String id;
    private MaterialGoodData good;
    private String name;
    private String brief;
    private String code;
    private double priceMarket;
    private double priceSupply;
    private AvatarData avatar;
    private ArrayList<AvatarData> pictures;
    private List<PackagesBean> packages;
    private List<PropertiesBean> properties;
    /**
     * Chosen count for this material; each clone keeps its own value.
     */
    private int qty;
    private boolean selected;

    public String getId() { return id; }
    public MaterialGoodData getGood() { return good; }
    public String getName() { return name; }
    public String getBrief() { return brief; }
    public String getCode() { return code; }
    public double getPriceMarket() { return priceMarket; }
    public double getPriceSupply() { return priceSupply; }
    public AvatarData getAvatar() { return avatar; }
    public void setAvatar(AvatarData avatar) { this.avatar = avatar; }
    public ArrayList<AvatarData> getPictures() { return pictures; }
    public List<PackagesBean> getPackages() { return packages; }
    public void setPackages(List<PackagesBean> packages) { this.packages = packages; }
    public List<PropertiesBean> getProperties() { return properties; }
    public int getQty() { return qty; }
    public void setQty(int qty) { this.qty = qty; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public MaterialData clone() {
        // The class implements Cloneable, so super.clone cannot throw here; the AssertionError
        // only turns the checked exception into an unchecked one.
        try { return (MaterialData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    /**
     * One package option of the material, with its own unit price, pack size, label and quantity;
     * clone copies these fields shallowly.
     */
    public static class PackagesBean implements Serializable, Cloneable {
        private String id;
        private double unitPrice;
        private int unitPack;
        private String pkg;
        private int qty;

        public String getId() { return id; }
        public double getUnitPrice() { return unitPrice; }
        public int getUnitPack() { return unitPack; }
        public String getPkg() { return pkg; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }

        @Override
        public PackagesBean clone() {
            try { return (PackagesBean) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * A single property value kept as a string.
     */
    public static class PropertiesBean implements Serializable {
        private String val;

        public String getVal() { return val; }
    }
}
