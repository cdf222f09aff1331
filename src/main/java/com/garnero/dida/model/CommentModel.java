/*
 * Serializable comment made of note text, creation time, the commenting customer's profile and
 * attached pictures. The pictures are AvatarData, the element type ImagesActivity reads from its
 * "data" extra.
 */
package com.garnero.dida.model;

import java.io.Serializable;
import java.util.List;

public class CommentModel implements Serializable {
    private String note;
    private long createdAt;
    private Customer customer;
    private List<AvatarData> pictures;

    public String getNote() { return note; }
    public long getCreatedAt() { return createdAt; }
    public Customer getCustomer() { return customer; }
    public List<AvatarData> getPictures() { return pictures; }

    /**
     * Profile of the commenter. userLevel and gender are kept as strings.
     */
    public static class Customer implements Serializable {
        private String nickName;
        private String userLevel;
        private String gender;
        private AvatarData avatar;

        public String getNickName() { return nickName; }
        public String getUserLevel() { return userLevel; }
        public String getGender() { return gender; }
        public AvatarData getAvatar() { return avatar; }
    }
}
