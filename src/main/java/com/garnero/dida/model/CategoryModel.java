/*
 * Serializable category with a name, a title, a picture and a nested list of sub-items, each with
 * its own id, name and picture. All fields are read through getters only.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.List;

public class CategoryModel implements Serializable {
    private String id;
    private String name;
    private String title;
    private AvatarData avatar;
    private String goodCategoryId;
    private List<ItemsBean> items;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getTitle() { return title; }
    public AvatarData getAvatar() { return avatar; }
    public String getGoodCategoryId() { return goodCategoryId; }
    public List<ItemsBean> getItems() { return items; }

    /**
     * Sub-entry of a category. It has no goodCategoryId and no items of its own, so nesting stops
     * at two levels.
     */
    public static class ItemsBean implements Serializable {
        private String id;
        private String name;
        private AvatarData avatar;

        public String getId() { return id; }
        public String getName() { return name; }
        public AvatarData getAvatar() { return avatar; }
    }
}
