/*
 * Robolectric tests for the order screens: the order list and finished list, detail, confirmation,
 * refund, refund detail, comments, the per-state order fragments and the order row adapter. Most
 * tests sign in and seed the backend through api calls, newOrder and backend.advanceOrder, which
 * moves an order one state forward. They then open a screen with Host.start or open, act on its
 * views and compare both screen text and backend records. texts flattens a view tree into one
 * string of visible texts, so assertions can search for "title|price|qty|" runs.
 * pullsEndOfflineAndOnNothing is shared by the fragment and activity tests to check how pulls end
 * when there is no network or nothing to load.
 */
package com.garnero.dida.android;

import static com.garnero.dida.host.Host.drag;
import static com.garnero.dida.host.Host.text;
import static com.garnero.dida.host.Host.type;
import static com.garnero.dida.host.Session.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnero.dida.android.adapter.OrderListViewAdapter;
import com.garnero.dida.android.fragment.orders.FinishYetFragment;
import com.garnero.dida.android.fragment.orders.ReturnOrderFragment;
import com.garnero.dida.android.fragment.orders.SendYetFragment;
import com.garnero.dida.android.fragment.orders.UnPayFragment;
import com.garnero.dida.android.fragment.orders.UnSendFragment;
import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshBase;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshListView;

import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.OrderPrepareData;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.xutils.http.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * The tall screen lets every order row lay out, so getChildAt(1) and getChildAt(2) exist.
 */
@Config(qualifiers = "h1600dp")
public class OrdersTest extends BackendTest {

    /**
     * The adapter count is 3: the count row plus two orders. The total 137.2 is 71.00 + 66.20, the
     * two orders' amounts.
     */
    @Test
    public void orderListShowsCountRowsPagesAndOpensFinished() throws Exception {
        Session.signIn();
        OrderManagerActivity a = Host.start(OrderManagerActivity.class, null);
        ListView list = list(a);
        Host.waitUntil(() -> list.getAdapter().getCount() == 3 && !text(a, R.id.order_count_price).isEmpty());
        assertEquals("订单数： 2", text(a, R.id.order_count));
        assertEquals("订单总额： 137.2", text(a, R.id.order_count_price));
        View row = list.getChildAt(1);
        String shown = texts(row);
        // The collapsed row shows only its first item; Sea salt appears after more_btn expands it,
        // and the button then reads 收起.
        assertTrue(shown.contains("10tins Butter biscuits|€ 2.40|x 20|") && shown.contains("应付：€ 71.00") && !shown.contains("Sea salt"));
        assertEquals(R.mipmap.state_step01, shadowOf(((ImageView) row.findViewById(R.id.state_img)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.more_btn).performClick();
        Host.waitUntil(() -> texts(list.getChildAt(1)).contains("20bags Sea salt crisps|€ 1.15|x 20|收起"));

        // With limit 1 a reload gives the count row and one order, a pull up adds the next, and a
        // third pull only shows the no-more toast.
        a.limit = 1; // paging: a reload brings one row, each pull up the next one, then "no more"
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) a.findViewById(R.id.lv_order);
        // Drag from y 50 to 450 is a pull down (reload); from 450 to 50 a pull up (next page).
        drag(ptr, 50, 450);
        Host.waitUntil(() -> list.getAdapter().getCount() == 2);
        drag(ptr, 450, 50);
        Host.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(list).contains("10bags Jasmine rice|€ 2.20|x 20|查看更多|应付：€ 66.20"));
        drag(ptr, 450, 50);
        Host.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount());

        a.findViewById(R.id.right_btn).performClick();
        assertTrue(Host.next(a) instanceof OrderFinishActivity);
    }

    /**
     * A signed-out user gets the backend's sign-in message as a toast and is sent to
     * LoginActivity.
     */
    @Test
    public void ordersOfASignedOutUserSendToLogin() throws Exception {
        OrderManagerActivity a = Host.start(OrderManagerActivity.class, null);
        Host.waitUntil(() -> "please sign in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The finished list holds one received order and hides its state row.
     */
    @Test
    public void finishedOrdersListsTheReceivedOrderWithoutState() throws Exception {
        Session.signIn();
        OrderFinishActivity a = Host.start(OrderFinishActivity.class, null);
        ListView list = list(a);
        Host.waitUntil(() -> list.getAdapter().getCount() == 2 && !text(a, R.id.order_count).isEmpty());
        assertEquals("订单数： 1", text(a, R.id.order_count));
        assertTrue(texts(list).contains("12boxes Green tea|€ 3.50|x 24|应付：€ 84.00"));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.state_ll).getVisibility());
    }

    /**
     * Cancelling asks for confirmation and then drops the order; once the shop has confirmed an
     * order, the shop's refusal is shown instead.
     */
    @Test
    public void cancellingAnOrderAsksThenDropsItOrShowsTheShopsRefusal() throws Exception {
        Session.signIn();
        OrderManagerActivity a = Host.start(OrderManagerActivity.class, null);
        ListView list = list(a);
        Host.waitUntil(() -> list.getAdapter().getCount() == 3);
        // Loads two pages of one order each first, so the reload after the cancel must start over
        // from page one to reach a count of 2.
        a.limit = 1; // paged: the reload after a cancel starts from the first page again
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) a.findViewById(R.id.lv_order);
        drag(ptr, 50, 450);
        Host.waitUntil(() -> list.getAdapter().getCount() == 2);
        drag(ptr, 450, 50);
        Host.waitUntil(() -> list.getAdapter().getCount() == 3);
        list.getChildAt(1).findViewById(R.id.btn_left).performClick();
        dialogButton(R.id.right_btn).performClick();
        Host.waitUntil(() -> list.getAdapter().getCount() == 2 && "订单数： 1".equals(text(a, R.id.order_count)));
        // The cancelled order leaves the list and is marked cancelled in the backend.
        assertTrue(!texts(list).contains("Butter biscuits") && api("POST", "customer/orders", null).contains("\"status\":\"cancelled\""));

        // a new one-item order shows no toggle in the row reused for it; once the shop has confirmed it, it can no
        // longer be cancelled: the shop's message is shown
        String id = newOrder();
        // The new single-item order lands in row 1, a row already used for an expandable order,
        // and must not keep its more button.
        drag(ptr, 50, 450);
        Host.waitUntil(() -> texts(list).contains("Rice noodles"));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.more_btn).getVisibility());
        // One advance means the shop has confirmed, so the cancel is refused and the order stays
        // in status 2.
        backend.advanceOrder(id);
        list.getChildAt(1).findViewById(R.id.btn_left).performClick();
        dialogButton(R.id.right_btn).performClick();
        Host.waitUntil(() -> "only an order waiting for confirmation can be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api("POST", "customer/orders?status=2", null).contains(id));
    }

    /**
     * Two advances move the order to the picking step; the detail then lists its steps newest
     * first and confirms receipt.
     */
    @Test
    public void orderDetailShowsItemsAndStepsNewestFirstAndConfirmsReceipt() throws Exception {
        Session.signIn();
        String id = order("1").getId();
        backend.advanceOrder(id);
        backend.advanceOrder(id); // tallying
        OrderManagerActivity list = Host.start(OrderManagerActivity.class, null);
        Host.waitUntil(() -> list(list).getAdapter().getCount() == 3);
        list(list).getChildAt(1).performClick();
        OrderWaitingDetailActivity a = (OrderWaitingDetailActivity) Host.next(list);
        XListView steps = (XListView) a.findViewById(R.id.refund_list);
        Host.waitUntil(() -> texts(steps).contains("Order placed"));
        String shown = texts(steps);
        assertTrue(shown.contains("Butter biscuits 400 g|€ 2.40|x20|") && shown.contains("Sea salt crisps 150 g|€ 1.15|x20|"));
        assertTrue(shown.indexOf("Goods are being picked") < shown.indexOf("Order confirmed by the shop") && shown.indexOf("Order confirmed by the shop") < shown.indexOf("Order placed"));
        // 20 × 2.40 + 20 × 1.15 = 48.00 + 23.00 = 71.00 over 40 items.
        assertEquals("共 40 件商品 合计:€ 71.00", text(a, R.id.totalPriceTxt));
        a.findViewById(R.id.btn_right).performClick();
        Host.waitUntil(a::isFinishing);
        // Confirming receipt moves the order to status 5.
        assertTrue(api("POST", "customer/orders?status=5", null).contains(id));
    }

    /**
     * The confirm screen takes the price and the prepared materials as extras, lets the user
     * change the address and add a note, then offers payment.
     */
    @Test
    public void confirmingAPreparedOrderCreatesItWithNoteAndOffersPayment() throws Exception {
        Session.signIn();
        OrderConfirmActivity a = open(OrderConfirmActivity.class, "price", "<font color='#c92939'>€ 71.00</font>", "data", prepared(20));
        ListView list = (ListView) a.findViewById(R.id.pay_list);
        Host.waitUntil(() -> texts(list).contains("Sea salt crisps 150 g") && !text(a, R.id.user_name_tv).isEmpty());
        String shown = texts(list);
        assertEquals("€ 71.00", text(a, R.id.final_price_tv));
        assertTrue(shown.contains("Butter biscuits 400 g|€ 2.4|x 20|") && shown.contains("Mario Rossi\t\t3331234567|"));
        String other = new JSONObject(api("POST", "customer/address", "{\"company\":\"Bar Luigi\",\"contact\":\"Luigi Verdi\",\"contactPhone\":\"3330001111\","
                + "\"companyAddress\":{\"street\":\"Via Po 3\"},\"contactAddress\":{\"street\":\"Via Po 3\"}}")).getString("id");
        a.findViewById(R.id.goto_address_ll).performClick();
        Activity choose = Host.next(a);
        ListView addresses = (ListView) choose.findViewById(R.id.address_list);
        Host.waitUntil(() -> addresses.getChildCount() == 2);
        addresses.getChildAt(1).performClick(); // the new address, not the default
        Host.waitUntil(() -> text(a, R.id.user_name_tv).equals("Luigi Verdi\t\t3330001111"));
        // The last broadcast, which carries the chosen address, is limited to the app's own
        // package.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); // the address stays within the app
        assertEquals(a.getPackageName(), sent.get(sent.size() - 1).getPackage());
        type(a, R.id.mark_et, "Ring twice");
        a.findViewById(R.id.commit_btn).performClick();
        // After the order is created a payment popup appears with 微信支付 among its options.
        Host.waitUntil(() -> popup() != null && popup().isShowing());
        assertTrue(texts(popup().getContentView()).contains("微信支付"));
        JSONObject created = new JSONArray(api("POST", "customer/orders?status=1", null)).getJSONObject(0);
        assertEquals("Ring twice " + other, created.getString("note") + " " + created.getJSONObject("address").getString("id"));

        // below the shop's minimum the order is refused with the shop's message
        OrderConfirmActivity small = open(OrderConfirmActivity.class, "data", prepared(10));
        Host.waitUntil(() -> !text(small, R.id.user_name_tv).isEmpty());
        small.findViewById(R.id.commit_btn).performClick();
        Host.waitUntil(() -> "the minimum order is € 50.00".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A refund needs a reason, keeps the screen on a network failure, and closes with an
     * acknowledgement once the request succeeds.
     */
    @Test
    public void refundingAnOrderNeedsAReasonAndIsAcknowledged() throws Exception {
        Session.signIn();
        CustomerOrderData order = order("3");
        OrderRefundActivity a = open(OrderRefundActivity.class, "data", order);
        assertTrue(texts(a.findViewById(R.id.pay_list)).contains("Jasmine rice 1 kg|€ 2.20|x 20||Light soy sauce 500 ml|€ 1.85|x 12|"));
        // The list has header or footer views, so the item adapter is taken from inside the
        // HeaderViewListAdapter.
        ListAdapter items = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.pay_list)).getAdapter()).getWrappedAdapter();
        View row = items.getView(0, null, null);
        ((CheckBox) row.findViewById(R.id.cb)).setChecked(true); // a check mark stays with its item when its row is reused
        // Reusing row 0's view for item 1 clears the check, and binding item 0 again restores it.
        assertFalse(((CheckBox) items.getView(1, row, null).findViewById(R.id.cb)).isChecked());
        assertTrue(((CheckBox) items.getView(0, row, null).findViewById(R.id.cb)).isChecked());
        a.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入退货理由", ShadowToast.getTextOfLatestToast());
        type(a, R.id.mark_et, "Wrong rice");
        backend.stop(); // the request fails: the user is told, and the screen stays
        a.findViewById(R.id.commit_btn).performClick();
        Host.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A new backend is started and the user signs in again before the retry.
        backend = Host.startBackend(0);
        Session.signIn();
        a.findViewById(R.id.commit_btn).performClick();
        Host.waitUntil(a::isFinishing);
        assertEquals("请求已收到", ShadowToast.getTextOfLatestToast());
        JSONObject refund = new JSONArray(api("POST", "customer/refundorders", null)).getJSONObject(0);
        // The refund records the reason, the order id and both items of order 3.
        assertEquals("Wrong rice " + order.getId() + " 2", refund.getString("customerNote") + " " + refund.getString("orderId") + " " + refund.getJSONArray("items").length());
    }

    /**
     * An accepted refund (status 2) needs the return's express company and number; a refund still
     * waiting for the shop can be cancelled.
     */
    @Test
    public void refundDetailSendsTheReturnExpressOrCancelsByState() throws Exception {
        Session.signIn();
        String id = new JSONArray(api("POST", "customer/refundorders", null)).getJSONObject(0).getString("id"); // accepted (2)
        OrderRefundDetailActivity a = open(OrderRefundDetailActivity.class, "id", id);
        Host.waitUntil(() -> !text(a, R.id.tv2).isEmpty());
        assertEquals("退货原因：Two boxes arrived damaged", text(a, R.id.tv2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wuliu_ll).getVisibility());
        a.findViewById(R.id.commit_btn).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        type(a, R.id.usr_et, "Pony Express");
        type(a, R.id.pwd_et, "GLS0042");
        // Waits until the xUtils pool has no active task, so the express company list has arrived
        // before the unknown name is tried.
        Host.waitUntil(() -> ((ThreadPoolExecutor) HttpManager.EXECUTOR).getActiveCount() == 0); // the companies have come
        Host.settle(0);
        a.findViewById(R.id.commit_btn).performClick();
        // Pony Express matches no company; GLS does, and the refund moves to status 3 with that
        // company and number.
        assertEquals("未查到快递公司，请重新输入", ShadowToast.getTextOfLatestToast());
        type(a, R.id.usr_et, "GLS");
        a.findViewById(R.id.commit_btn).performClick();
        Host.waitUntil(() -> a.findViewById(R.id.wuliu_ll).getVisibility() == View.GONE);
        JSONObject sent = new JSONObject(api("GET", "customer/refundorder/" + id, null));
        assertEquals("3 {\"id\":\"e2\",\"name\":\"GLS\",\"no\":\"GLS0042\"}", sent.getInt("status") + " " + sent.get("express"));

        // a refund still waiting for the shop's check can be cancelled
        CustomerOrderData order = order("3");
        // A new refund for 10 of the first item of order 3 starts waiting for the shop's check, so
        // ok_btn (cancel) is shown.
        String fresh = new JSONObject(api("POST", "customer/order/refund/" + order.getId(),
                "{\"customerNote\":\"Late\",\"items\":[{\"id\":\"" + order.getItems().get(0).getId() + "\",\"qty\":10}]}")).getString("id");
        OrderRefundDetailActivity b = open(OrderRefundDetailActivity.class, "id", fresh);
        Host.waitUntil(() -> b.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE);
        b.findViewById(R.id.ok_btn).performClick();
        Host.waitUntil(b::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The cancelled refund ends in status 6.
        assertEquals(6, new JSONObject(api("GET", "customer/refundorder/" + fresh, null)).getInt("status"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentingAReceivedOrderUploadsThePicturesChosen() throws Exception {
        Session.signIn();
        // Writes two 8 × 8 PNG files to external storage for the image picker to list.
        for (String name : new String[]{"a.png", "b.png"}) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(Environment.getExternalStorageDirectory(), name));
        OrderManagerActivity orders = Host.start(OrderManagerActivity.class, null);
        Host.waitUntil(() -> list(orders).getAdapter().getCount() == 3);
        // Row 2 is the shipped order; tapping it opens CommentActivity.
        list(orders).getChildAt(2).performClick(); // the shipped order, not yet commented
        CommentActivity a = (CommentActivity) Host.next(orders);
        a.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) a.findViewById(R.id.gridview);
        grid.getChildAt(0).performClick(); // the add tile opens the image selector
        Host.settle(0);
        // Keeps the request intent so the picker's result can be handed back to the comment screen
        // below.
        Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
        Activity picker = Host.next(a);
        ListView files = Host.find(picker.getWindow().getDecorView(), ListView.class);
        // Selects the first two files, and the picker's button returns them.
        for (int i = 0; i < 2; i++) files.performItemClick(files.getChildAt(i), i, i);
        Host.find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The grid then has three tiles, and the first two show the picked images, not the
        // placeholder.
        Host.waitUntil(() -> grid.getChildCount() == 3 && picture(grid, 0) && picture(grid, 1)); // the picked pictures show

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        type(a, R.id.et_accout, "Fresh and well packed");
        a.findViewById(R.id.confirmBtn).performClick();
        Host.waitUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject comment = new JSONArray(backend.comments()).getJSONObject(0);
        // The backend comment has the note, a score of 4 and two pictures, and order 3 is now
        // marked as commented.
        assertEquals("Fresh and well packed 4 2", comment.getString("note") + " " + comment.getInt("scores") + " " + comment.getJSONArray("pictures").length());
        assertTrue(order("3").getCustomerInteraction().isCommentated());
    }

    /**
     * Each state fragment lists the orders of its own state, and tapping a shipped order or a
     * refund opens its detail.
     */
    @Test
    public void orderStateFragmentsEachListTheirOrders() throws Exception {
        Session.signIn();
        // The new order, advanced once, fills the waiting-to-send tab while the seeded orders fill
        // the rest.
        backend.advanceOrder(newOrder()); // confirmed by the shop, not yet sent
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment[] tabs = {new UnPayFragment(), new UnSendFragment(), new SendYetFragment(), new FinishYetFragment(), new ReturnOrderFragment()};
        // Text expected in each tab, in the same order as tabs.
        String[] shown = {"10tins Butter biscuits", "20packs Rice noodles", "10bags Jasmine rice", "12boxes Green tea", "Green tea, 100 bags|€ 3.50|x2"};
        for (int i = 0; i < tabs.length; i++) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs[i]).commitNow();
            ListView list = list(tabs[i].getView());
            Host.waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
            assertTrue(texts(list).contains(shown[i]));
        }
        // Position 1 is the first order below the count row; its detail shows the express name and
        // number of order 3.
        list(tabs[2].getView()).performItemClick(null, 1, 0); // a shipped order opens its detail with the express
        OrderWaitingDetailActivity detail = (OrderWaitingDetailActivity) Host.next(host);
        CustomerOrderData.Express express = order("3").getExpress();
        assertEquals(express.getName(), text(detail, R.id.express_name_tv));
        assertEquals(express.getNo(), text(detail, R.id.express_no_tv));
        list(tabs[4].getView()).performItemClick(null, 1, 0); // a refund opens its detail
        assertEquals(new JSONArray(api("POST", "customer/refundorders", null)).getJSONObject(0).getString("id"),
                shadowOf(host).getNextStartedActivity().getStringExtra("id"));
    }

    /**
     * A row view reused for an order in another state must drop the old order's click and state
     * text.
     */
    @Test
    public void orderRowReusedForAnotherStateKeepsNothingOfTheOldOrder() throws Exception {
        Session.signIn();
        String id = order("1").getId();
        backend.advanceOrder(id);
        backend.advanceOrder(id);
        CustomerOrderData tallying = order("2");
        // Copies the tallying order with its state renamed onHold, giving a state the adapter does
        // not know.
        CustomerOrderData unknown = JsonTools.gson.fromJson(JsonTools.gson.toJson(tallying).replace("\"tallying\"", "\"onHold\""), CustomerOrderData.class);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListViewAdapter adapter = new OrderListViewAdapter(a, new ArrayList<>(Arrays.asList(tallying, unknown, order("3"))), false);
        // Binds position 1 into the view built for position 0.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        row.performClick(); // the old row opened its order's detail; this state opens nothing
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("onHold", text(row, R.id.payStateTxt));
        // Order 3's state, bound into the same view, shows an empty state text.
        assertEquals("", text(adapter.getView(2, row, null), R.id.payStateTxt));
    }

    /**
     * Every state fragment must end its pulls when offline or when there is nothing to load, and
     * empty its list when a reload is refused.
     */
    @Test
    public void orderStateFragmentsEndPullsOfflineOrOnNothingAndEmptyOnARefusal() throws Exception {
        Session.signIn();
        backend.advanceOrder(newOrder()); // one for each state
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (Fragment tab : new Fragment[]{new UnPayFragment(), new UnSendFragment(), new SendYetFragment(), new FinishYetFragment(), new ReturnOrderFragment()}) {
            // Signs in again on each pass, because the helper leaves an expired token.
            Session.signIn();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            ListView list = list(tab.getView());
            PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) tab.getView().findViewById(R.id.lv_order);
            Host.waitUntil(() -> list.getChildCount() == 2);
            pullsEndOfflineAndOnNothing(list, ptr);
        }
    }

    /**
     * After a return to the screen, the shipped and finished tabs reload from page one and show no
     * order twice.
     */
    @Test
    public void shippedAndFinishedOrdersReloadFromTheFirstPageOnReturn() throws Exception {
        Session.signIn();
        String shipped = newOrder(), received = newOrder();
        // Four advances move both orders forward; one is then received, so each tab has a second
        // page.
        for (int i = 0; i < 4; i++) {
            backend.advanceOrder(shipped);
            backend.advanceOrder(received);
        }
        api("GET", "customer/order/receive/" + received, null);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        SendYetFragment sent = new SendYetFragment();
        FinishYetFragment finished = new FinishYetFragment();
        // One order per page, so a pull up adds exactly one row.
        sent.limit = finished.limit = 1;
        for (Fragment tab : new Fragment[]{sent, finished}) {
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            ListView list = list(tab.getView());
            Host.waitUntil(() -> list.getChildCount() == 2);
            drag(tab.getView().findViewById(R.id.lv_order), 450, 50);
            Host.waitUntil(() -> list.getChildCount() == 3); // two pages of one order
        }
        // Pause then resume reloads; two items (count row plus one order) show it started again
        // from page one instead of appending.
        host.pause().resume(); // back from an order's detail: the first page again, no order twice
        for (Fragment tab : new Fragment[]{sent, finished}) {
            ListView list = list(tab.getView());
            Host.waitUntil(() -> list.getAdapter().getCount() != 3);
            assertEquals(2, list.getAdapter().getCount());
        }
    }

    /**
     * On both order list activities, tapping the count row opens nothing, and pulls end offline or
     * on an empty list.
     */
    @Test
    public void orderListsTakeNoTapOnTheCountRowAndEndPullsOfflineOrOnNothing() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(OrderManagerActivity.class, OrderFinishActivity.class)) {
            Session.signIn();
            Activity a = Host.start(type, null);
            ListView list = list(a);
            PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) a.findViewById(R.id.lv_order);
            Host.waitUntil(() -> list.getChildCount() >= 2 && !text(a, R.id.order_count).isEmpty());
            Host.tap(list.getChildAt(0)); // the count row is no order
            // Lets a tap handler run, so any activity it started would show up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            pullsEndOfflineAndOnNothing(list, ptr);
        }
    }

    /** A pull down while offline, then (once a refused reload has emptied the list) a pull up on nothing: each only ends. */
    static void pullsEndOfflineAndOnNothing(ListView list, PullToRefreshBase<?> ptr) {
        // Offline, the pull down ends without a request and its label returns to 下拉刷新.
        Host.online(false);
        drag(ptr, 50, 450);
        assertEquals("下拉刷新", Host.pullText(ptr, true));
        Host.online(true);
        // An expired token makes the next reload fail with 403, which empties the list to a single
        // item.
        SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), KYConfig.SHAREDPRE_FILENAME, "token", "expired"); // answered with 403
        drag(ptr, 50, 450);
        Host.waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        // A pull up on the emptied list has nothing to load and returns to 上拉加载更多.
        drag(ptr, 450, 50);
        assertEquals("上拉加载更多", Host.pullText(ptr, false));
    }

    /** Starts the screen with the given extras (key, value, ...). */
    static <T extends Activity> T open(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        return Host.start(type, intent);
    }

    static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /**
     * Finds the PullToRefreshListView by id and returns the ListView inside it that holds the
     * rows.
     */
    static ListView list(View v) {
        return ((PullToRefreshListView) v.findViewById(R.id.lv_order)).getRefreshableView();
    }

    /** What the cart prepares: qty tins of biscuits and 20 bags of crisps. */
    static OrderPrepareData prepared(int qty) {
        // Gson reads this unquoted JSON leniently; qty applies to m7/p9, and the 20 of m8/p10 stay
        // fixed. With 20 the total is 71.00.
        return JsonTools.gson.fromJson("{materials:[{id:m7,packageId:p9,qty:" + qty + "},{id:m8,packageId:p10,qty:20}]}", OrderPrepareData.class);
    }

    /** The data of the user's newest order with the given status (as the order lists filter it). */
    static CustomerOrderData order(String status) throws Exception {
        // Takes element 0 of the filtered list, so it throws if the user has no order with that
        // status.
        return JsonTools.gson.fromJson(api("POST", "customer/orders?status=" + status, null), CustomerOrderData[].class)[0];
    }

    /** Orders 40 packs of rice noodles to the default address; returns the new order's id. */
    static String newOrder() throws Exception {
        // Uses the first address returned, which the tests treat as the default.
        String address = new JSONArray(api("GET", "customer/addresses", null)).getJSONObject(0).getString("id");
        return new JSONObject(api("POST", "customer/order", "{\"address\":\"" + address + "\",\"materials\":[{\"id\":\"m9\",\"packageId\":\"p11\",\"qty\":40}]}")).getString("id");
    }

    /** Whether the grid's i-th tile shows a picture, not the loading or failure placeholder. */
    static boolean picture(GridView grid, int i) {
        // Assumes the tile's ImageView holds a BitmapDrawable, and compares its pixels with
        // default_img1.
        Bitmap shown = ((BitmapDrawable) Host.find(grid.getChildAt(i), ImageView.class).getDrawable()).getBitmap();
        return !shown.sameAs(((BitmapDrawable) grid.getContext().getDrawable(R.mipmap.default_img1)).getBitmap());
    }

    static PopupWindow popup() {
        // The latest popup window the application shadow recorded, or null if none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View dialogButton(int id) {
        // Looks the id up in the most recently created dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Walks the tree depth first and appends each visible TextView's text followed by '|'. Buttons
     * extend TextView, so labels such as 查看更多 appear too, for example "10tins Butter biscuits|€
     * 2.40|x 20|".
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
