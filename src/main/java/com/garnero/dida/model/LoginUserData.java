/*
 * Keeps the logged-in user's profile and session token as one process-wide object. getInstance
 * loads it lazily from stored preferences through SharedPreUtils when the application context
 * exists, and otherwise creates an empty user. resetInstance swaps the shared object. Both static
 * methods are synchronized, so a reset cannot interleave with a load.
 */
package com.garnero.dida.model;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.utils.SharedPreUtils;
import java.io.Serializable;

public class LoginUserData implements Serializable {
    private String token;
    private String userName;
    private String nickName;
    private String userLevel;
    private AvatarData avatar;
    private String gender;
    private long birthday;
    private int coin;
    private int shoppingCartCount;
    private AddressModel address;
    private String fileHost;

    public String getToken() { return token; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserLevel() { return userLevel; }
    public void setUserLevel(String userLevel) { this.userLevel = userLevel; }
    public AvatarData getAvatar() { return avatar; }
    public void setAvatar(AvatarData avatar) { this.avatar = avatar; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public long getBirthday() { return birthday; }
    public void setBirthday(long birthday) { this.birthday = birthday; }
    public int getCoin() { return coin; }
    public void setCoin(int coin) { this.coin = coin; }
    public int getShoppingCartCount() { return shoppingCartCount; }
    public void setShoppingCartCount(int shoppingCartCount) { this.shoppingCartCount = shoppingCartCount; }
    public AddressModel getAddress() { return address; }
    public void setAddress(AddressModel address) { this.address = address; }
    public String getFileHost() { return fileHost; }

    /**
     * Shared object that getInstance returns; null before first use or after resetInstance(null).
     */
    private static LoginUserData instance;

    /** Never null: the stored user if there is one, else an empty one. */
    public static synchronized LoginUserData getInstance() {
        // Storage is read only while nothing is cached and a context exists. If that read yields
        // null, the next line caches an empty user, and storage is not read again until
        // resetInstance clears it.
        if (instance == null && KYApplication.getAppContext() != null)
            instance = SharedPreUtils.readLoginUserData(KYApplication.getAppContext());
        if (instance == null) instance = new LoginUserData();
        return instance;
    }

    /**
     * Accepts null, in which case the next getInstance reloads from storage.
     */
    public static synchronized void resetInstance(LoginUserData user) { instance = user; }
}
