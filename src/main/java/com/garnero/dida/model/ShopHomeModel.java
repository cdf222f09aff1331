/*
 * Shop home content: a category list and a list of hot products as MaterialData, both stored as
 * given by the setters.
 */
package com.garnero.dida.model;

import java.util.ArrayList;

public class ShopHomeModel {
    private ArrayList<CategoryModel> category;
    private ArrayList<MaterialData> hot_product;

    public ArrayList<CategoryModel> getCategory() { return category; }
    public void setCategory(ArrayList<CategoryModel> category) { this.category = category; }
    public ArrayList<MaterialData> getHot_product() { return hot_product; }
    public void setHot_product(ArrayList<MaterialData> hot_product) { this.hot_product = hot_product; }
}
