/*
 * Cart contents: a list of items, each wrapping a MaterialData with quantity, selection flag and
 * unit price, plus a total count. materialDatas is a separate list filled only through its setter,
 * not derived from items.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCartModel {
    private ArrayList<ItemsBean> items;
    private int shoppingCartCount;
    private ArrayList<MaterialData> materialDatas;

    public ArrayList<ItemsBean> getItems() { return items; }
    public int getShoppingCartCount() { return shoppingCartCount; }
    public ArrayList<MaterialData> getMaterialDatas() { return materialDatas; }
    public void setMaterialDatas(ArrayList<MaterialData> materialDatas) { this.materialDatas = materialDatas; }

    public static class ItemsBean implements Serializable {
        private MaterialData material;
        private int qty;
        private boolean selected;
        /**
         * Kept as a string, so any arithmetic on it needs parsing first.
         */
        private String unitPrice;

        public MaterialData getMaterial() { return material; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public boolean isSelected() { return selected; }
        public String getUnitPrice() { return unitPrice; }
    }
}
