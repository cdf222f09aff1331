/*
 * Robolectric tests that drive the cart tab of MainActivity, the purchase history screen and the
 * favourites list against the local backend that BackendTest provides. Most tests sign in first,
 * or stop the backend to test failure. They then wait with Host.waitUntil or idle until the
 * asynchronous loads have reached the views, and act on the views with clicks, long presses and
 * drags. Each result is checked twice: in the text on screen, and in the backend's own state, read
 * through api calls or backend.cartQty. The list helpers main, texts, join and idle come from
 * ShoppingTest, and totals below bundles the three cart summary views into one string.
 */
package com.garnero.dida.android;

import static com.garnero.dida.android.ShoppingTest.idle;
import static com.garnero.dida.android.ShoppingTest.join;
import static com.garnero.dida.android.ShoppingTest.main;
import static com.garnero.dida.android.ShoppingTest.texts;
import static com.garnero.dida.host.Host.drag;
import static com.garnero.dida.host.Host.row;
import static com.garnero.dida.host.Session.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garnero.dida.android.adapter.FavoriteListAdapter;
import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.model.FavoriteModel;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.SharedPreUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall 1600dp screen gives the lists room to lay out every row as a child view, which
 * row(list, i) and getChildAt read.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class CartTest extends BackendTest {

    /**
     * Follows one cart from its first load through editing, deleting a row and picking another
     * address, to a bank checkout that empties the cart.
     */
    @Test
    public void cartEditsTotalsAndChecksOutToTheChosenAddress() throws Exception {
        ShoppingTest.signIn();
        // Adds a second address so the address screen later lists two rows and row 1 is this Bar
        // Luigi address.
        api("POST", "customer/address", "company=Bar Luigi&contact=Luigi&contactPhone=3339876543"
                + "&companyAddress={\"street\":\"Via Po 2\"}&contactAddress={\"street\":\"Via Po 2, Torino\"}");
        MainActivity main = main(2);
        ListView list = (ListView) main.findViewById(R.id.shophome_list);
        TextView badge = (TextView) ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).findViewById(R.id.count_tv);
        // Waits for both cart rows and for the default address's name; either may arrive first.
        Host.waitUntil(() -> texts(list, R.id.edit_count_tv).size() == 2 && join(main, R.id.user_name_tv).equals("Trattoria Da Mario"));
        assertEquals("[24bottles Mineral water, 20packs Rice noodles]", texts(list, R.id.title_tv).toString());
        // Before edits the sum is 38.00 and the button reads 还差€ 12.00, so the missing amount is
        // 50.00 - 38.00; the commit button stays disabled below that amount.
        assertEquals("€ 38.00/€ 6.85/还差€ 12.00", totals(main));
        assertFalse(main.findViewById(R.id.commit_btn).isEnabled());
        assertEquals("2", badge.getText().toString());

        // Raises the second row and lowers the first; after idle(20) the sum is 58.00, past 50.00,
        // so the button label switches to 立即结算.
        row(list, 1).findViewById(R.id.add_img).performClick();
        row(list, 0).findViewById(R.id.sub_img).performClick();
        idle(20);
        assertEquals("[24, 40]", texts(list, R.id.edit_count_tv).toString());
        assertEquals("€ 58.00/€ 10.46/立即结算", totals(main));

        // The long press opens a delete dialog; backing out of it must not stop the next long
        // press from opening a fresh one.
        row(list, 0).performLongClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.onBackPressed(); // the user backs out; the next long press asks again
        idle(20);
        row(list, 0).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        // Confirming removes the row on screen and the item in the backend; the sum falls from
        // 58.00 to 52.00.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick(); // delete
        Host.waitUntil(() -> texts(list, R.id.edit_count_tv).size() == 1);
        assertEquals(0, backend.cartQty(Session.USER, "m1", "p1"));
        assertEquals("€ 52.00/€ 9.38/立即结算", totals(main));

        // The address row opens the address list; tapping a row there sets the cart's address to
        // it.
        main.findViewById(R.id.goto_address_ll).performClick();
        Activity addresses = Host.next(main);
        ListView rows = (ListView) addresses.findViewById(R.id.address_list);
        Host.waitUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        idle(20);
        assertEquals("Bar Luigi", join(main, R.id.user_name_tv));

        // Commit opens a payment dialog whose list offers payment kinds; row 2 is the bank option.
        main.findViewById(R.id.commit_btn).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ListView kinds = (ListView) pay.findViewById(R.id.list);
        idle(20);
        kinds.getChildAt(2).performClick(); // bank
        idle(20);
        pay.findViewById(R.id.left_btn).performClick();
        // A successful checkout shows the empty view, opens the order list and hides the tab
        // badge; the backend order carries the chosen kind, company and the 52.0 sum.
        Host.waitUntil(() -> main.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        assertTrue(Host.next(main) instanceof OrderManagerActivity);
        assertEquals(View.GONE, badge.getVisibility());
        JSONObject order = new JSONArray(api("POST", "customer/orders", null)).getJSONObject(0);
        assertEquals("bank Bar Luigi 52.0", order.getString("paymentKind") + " " + order.getJSONObject("address").getString("company")
                + " " + order.getDouble("totalSales"));
    }

    /**
     * Leaving the cart screen still saves it, so a save that fails after the activity is destroyed
     * must still be reported with a toast.
     */
    @Test
    public void cartSaveThatFailsAfterLeavingIsReported() throws Exception {
        ShoppingTest.signIn();
        // Built through a controller so the test can drive pause, stop and destroy itself; extra
        // tab 2 opens the cart.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2)).setup();
        ListView list = (ListView) main.get().findViewById(R.id.shophome_list);
        Host.waitUntil(() -> texts(list, R.id.edit_count_tv).size() == 2);
        backend.stop();
        main.pause().stop().destroy(); // leaving saves the cart; the save fails when the screen is gone
        Host.waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Checks the two guards on checkout: an address must exist, and a guest is sent to sign in.
     */
    @Test
    public void checkoutAsksForAnAddressAndGuestsToSignIn() throws Exception {
        ShoppingTest.signIn();
        // Deletes the first address, leaving the cart with none to offer, so goto_address_ll_none
        // is shown.
        String id = new JSONArray(api("GET", "customer/addresses", null)).getJSONObject(0).getString("id");
        api("DELETE", "customer/address/" + id, null);
        MainActivity main = main(2);
        ListView list = (ListView) main.findViewById(R.id.shophome_list);
        Host.waitUntil(() -> texts(list, R.id.edit_count_tv).size() == 2);
        idle(20);
        assertEquals(View.VISIBLE, main.findViewById(R.id.goto_address_ll_none).getVisibility());
        // One more item lifts the sum enough to enable commit, so the toast that follows comes
        // from the missing address and not from the minimum.
        row(list, 1).findViewById(R.id.add_img).performClick();
        idle(20);
        assertTrue(main.findViewById(R.id.commit_btn).isEnabled());
        main.findViewById(R.id.commit_btn).performClick();
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());

        // An empty token counts as signed out: a new MainActivity on the cart tab finishes itself
        // and opens LoginMainActivity.
        SharedPreUtils.setSharePre(main, "kyFile", "token", ""); // signed out
        MainActivity guest = Host.start(MainActivity.class, new Intent(main, MainActivity.class).putExtra("tab", 2));
        Host.waitUntil(guest::isFinishing);
        assertTrue(Host.next(guest) instanceof LoginMainActivity);
    }

    /**
     * Exercises the purchase history: selecting rows, changing quantities, selecting all, deleting
     * a row and adding the selection to the cart.
     */
    @Test
    public void historySelectsHidesAndAddsToTheCart() throws Exception {
        // With the backend down the history stays empty; commit then does nothing and the screen
        // does not finish.
        backend.stop();
        ShoppingHistroyActivity failed = Host.start(ShoppingHistroyActivity.class, null);
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the list did not come: nothing to add
        failed.findViewById(R.id.commit_btn).performClick();
        assertFalse(failed.isFinishing());
        backend = Host.startBackend(0);

        MainActivity main = main(2); // the cart's right button opens the history
        main.findViewById(R.id.right_btn).performClick();
        ShoppingHistroyActivity history = (ShoppingHistroyActivity) Host.next(main);
        ListView list = (ListView) history.findViewById(R.id.shophome_list);
        Host.waitUntil(() -> texts(list, R.id.title_tv).size() == 2);
        assertEquals("[10bags Jasmine rice, 10tins Butter biscuits]", texts(list, R.id.title_tv).toString());
        // Checking row 0 and raising it gives [20, 0]: the unchecked row shows 0 and the sum is
        // 44.00 for row 0 alone.
        row(list, 0).findViewById(R.id.cb).performClick();
        idle(20);
        row(list, 0).findViewById(R.id.add_img).performClick();
        idle(20);
        assertEquals("[20, 0]", texts(list, R.id.edit_count_tv).toString());
        assertEquals("€ 44.00", join(history, R.id.tv3));
        // Select all also counts row 1: [20, 10], and the sum rises by 24.00 to 68.00.
        history.allCb.performClick();
        idle(20);
        assertEquals("[20, 10]", texts(list, R.id.edit_count_tv).toString());
        assertEquals("€ 68.00/€ 12.26", join(history, R.id.tv3, R.id.tv4));

        // Deleting a history row shrinks the backend's history to one material.
        row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Host.waitUntil(() -> texts(list, R.id.title_tv).size() == 1);
        assertEquals(1, new JSONArray(api("POST", "customer/history/materials", null)).length());
        // Commit adds the selected row to the cart and closes the screen; the backend then holds
        // 20 of m4/p6.
        history.findViewById(R.id.commit_btn).performClick();
        Host.waitUntil(history::isFinishing);
        assertEquals(20, backend.cartQty(Session.USER, "m4", "p6"));
    }

    /**
     * Covers the favourites page: its first page, a load-more that brings nothing, deleting a row
     * and opening the one left.
     */
    @Test
    public void favouritesPageDeleteAndOpen() throws Exception {
        ShoppingTest.signIn();
        PerCollectActivity favs = Host.start(PerCollectActivity.class, new Intent());
        ListView list = (ListView) favs.findViewById(R.id.favorite_list);
        Host.waitUntil(() -> texts(list, R.id.title_tv).size() == 2);
        assertEquals("[Light soy sauce 500 ml, Green tea, 100 bags]", texts(list, R.id.title_tv).toString());
        assertEquals("€ 1.85", texts(list, R.id.price_tv).get(0));
        // The adapter's last view is the footer; its TextView shows the load-more state.
        TextView more = Host.find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), TextView.class);
        // Dragging upward asks for the next page: the footer reads 正在加载... while loading and goes
        // back to 查看更多 when the empty page arrives.
        drag(list, 700, 300);
        assertEquals("正在加载...", more.getText().toString());
        Host.waitUntil(() -> "查看更多".equals(more.getText().toString()));
        assertEquals(2, texts(list, R.id.title_tv).size()); // the next page is empty

        // Deleting row 0 leaves only m3 in the backend, and tapping the remaining row opens its
        // detail with the title Green tea.
        Host.tap(row(list, 0).findViewById(R.id.del_img));
        Host.waitUntil(() -> texts(list, R.id.title_tv).size() == 1);
        JSONArray left = new JSONArray(api("POST", "customer/interactions/favorite/material", null));
        assertEquals("m3", left.getJSONObject(0).getJSONObject("material").getString("id"));
        assertEquals(1, left.length());
        row(list, 0).performClick();
        Activity detail = Host.next(favs);
        Host.waitUntil(() -> join(detail, R.id.goodsTitleTxt).equals("Green tea"));
    }

    /**
     * A row view reused from position 0 for an entry without an avatar must delete the entry it
     * now shows, not the old one.
     */
    @Test
    public void favouriteRowReusedForOneWithoutPictureDeletesThatOne() throws Exception {
        ShoppingTest.signIn();
        JSONArray raw = new JSONArray(api("POST", "customer/interactions/favorite/material", null));
        // Removes the avatar from the second favourite only, so position 1 binds a row with no
        // picture.
        raw.getJSONObject(1).getJSONObject("material").remove("avatar");
        ArrayList<FavoriteModel> shown = JsonTools.gson.fromJson(raw.toString(), new TypeToken<ArrayList<FavoriteModel>>() {
        }.getType());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteListAdapter adapter = new FavoriteListAdapter(a, shown);
        // Position 0's view is passed as the convertView for position 1.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        row.findViewById(R.id.del_img).performClick();
        Host.waitUntil(() -> shown.size() == 1);
        JSONArray left = new JSONArray(api("POST", "customer/interactions/favorite/material", null));
        // The entry left in the backend is the first one, so the reused row deleted entry 1.
        assertEquals(raw.getJSONObject(0).getString("id"), left.getJSONObject(0).getString("id"));
    }

    /**
     * Joins the two price views and the commit button label in order, for example "€ 52.00/€
     * 9.38/立即结算".
     */
    static String totals(Activity a) {
        return join(a, R.id.tv3, R.id.tv4, R.id.commit_btn);
    }
}
