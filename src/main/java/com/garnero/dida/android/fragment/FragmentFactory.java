/*
 * Maps a tab index to a newly created fragment: 1 live home, 2 shop home, 3 shopping cart, 4
 * personal home; any other index returns null. Every call creates a new instance.
 */
package com.garnero.dida.android.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {





    public static Fragment getInstanceByIndex(int index) {
        Fragment fragment = null;
        switch (index) {
            case 1:
                fragment = new LiveHomeFragment();
                break;
            case 2:
                fragment = new ShopHomeFragment();
                break;
            case 3:
                fragment = new ShoppingCartFragment();
                break;
            case 4:
                fragment = new PersonalHomeFragment();
                break;
        }
        return fragment;
    }



}
