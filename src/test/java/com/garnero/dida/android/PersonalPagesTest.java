/*
 * Robolectric tests drive the address list, address editor, message list and feedback screens
 * against the backend run by BackendTest, signing in through Session first except in the offline
 * message test. Each test clicks views, waits with Host.waitUntil for the asynchronous loads to
 * show, and then checks both the screen and what the backend now holds, read through api or the
 * backend helpers. The h1600dp qualifier gives a tall screen, which keeps the rows that getChildAt
 * and getChildCount inspect laid out.
 */
package com.garnero.dida.android;

import static com.garnero.dida.android.OrdersTest.open;
import static com.garnero.dida.android.OrdersTest.texts;
import static com.garnero.dida.host.Host.drag;
import static com.garnero.dida.host.Host.text;
import static com.garnero.dida.host.Host.type;
import static com.garnero.dida.host.Session.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.model.AddressModel;
import com.garnero.dida.ui.XListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Addresses, messages and feedback from the personal tab. */
@Config(qualifiers = "h1600dp")
public class PersonalPagesTest extends BackendTest {

    /**
     * The list starts with the one seeded address; adding makes two rows, and deleting brings it
     * back to one.
     */
    @Test
    public void addressesAreAddedAsDefaultEditedAndDeleted() throws Exception {
        Session.signIn();
        ActivityController<PerAddressActivity> screen = Robolectric.buildActivity(PerAddressActivity.class).setup();
        PerAddressActivity a = screen.get();
        ListView list = (ListView) a.findViewById(R.id.address_list);
        Host.waitUntil(() -> texts(list).contains("公司名称 : Trattoria Da Mario"));

        a.findViewById(R.id.add_btn).performClick();
        AddressAddActivity add = (AddressAddActivity) Host.next(a);
        assertEquals("新增地址", text(add, R.id.title_tv));
        // fields and values are parallel arrays: values[i] is typed into fields[i], so their order
        // and length must match.
        int[] fields = {R.id.c_name_et, R.id.c_address_et, R.id.c_city_et, R.id.c_area_et, R.id.c_zip_et, R.id.c_tax_et, R.id.c_phone_et, R.id.p_phone_et, R.id.p_name_et};
        String[] values = {"Bar Luna", "Via Po 3", "Torino", "TO", "10123", "IT09876543210", "LNUBRA80A01L219X", "3339876543", "Luna Bianchi"};
        for (int i = 0; i < fields.length; i++) type(add, fields[i], values[i]);
        add.findViewById(R.id.edit_over_tv).performClick(); // the contact address is still missing
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        // Tapping same_tv supplies the contact address that the first save lacked. Checking cb
        // asks for the new address to become the default.
        add.findViewById(R.id.same_tv).performClick();
        ((CheckBox) add.findViewById(R.id.cb)).setChecked(true);
        add.findViewById(R.id.edit_over_tv).performClick();
        Host.waitUntil(add::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        screen.pause().resume(); // back on the list, which reloads
        // After the reload, only the new default row shows select_tv, so only one address is
        // marked default at a time.
        Host.waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(list.getChildAt(1)).contains("收货地址 : Via Po 3 Torino TO\n联系电话 : 3339876543"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.select_tv).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.select_tv).getVisibility());

        // Editing reuses AddressAddActivity, prefilled from the row's address.
        list.getChildAt(0).findViewById(R.id.edit_tv).performClick();
        AddressAddActivity edit = (AddressAddActivity) Host.next(a);
        assertEquals("Trattoria Da Mario", text(edit, R.id.c_name_et));
        type(edit, R.id.p_name_et, "Maria Rossi");
        edit.findViewById(R.id.edit_over_tv).performClick();
        Host.waitUntil(edit::isFinishing);
        screen.pause().resume();
        Host.waitUntil(() -> texts(list.getChildAt(0)).contains("联系人 : Maria Rossi"));

        // Deleting the default row needs the alert's positive button. The backend then keeps one
        // address, and it is flagged isDefault.
        list.getChildAt(1).findViewById(R.id.del_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> list.getAdapter().getCount() == 1);
        JSONArray left = new JSONArray(api("GET", "customer/addresses", null));
        // Count, contact and flag are joined into one string, so a single assertion reports all
        // three.
        assertEquals("1 Maria Rossi true", left.length() + " " + left.getJSONObject(0).getString("contact") + " " + left.getJSONObject(0).getBoolean("isDefault"));
    }

    @Test
    public void choosingAnAddressSendsItBackAndCloses() throws Exception {
        Session.signIn();
        // With the "ischoose" extra set to true, tapping a row broadcasts KY_CHOOESE_ADDRESS with
        // the AddressModel under "data" and finishes the screen.
        PerAddressActivity a = open(PerAddressActivity.class, "ischoose", true);
        ListView list = (ListView) a.findViewById(R.id.address_list);
        Host.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast in the list is the one sent by the tap.
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals("KY_CHOOESE_ADDRESS", chosen.getAction());
        assertEquals("Trattoria Da Mario", ((AddressModel) chosen.getSerializableExtra("data")).getCompany());
    }

    @Test
    public void messagesListNewestFirstAndRefresh() throws Exception {
        Session.signIn();
        PerMsgActivity a = Host.start(PerMsgActivity.class, null);
        XListView list = (XListView) a.findViewById(R.id.msg_list);
        // The list must be visible and hold more than three rows before the prompt and order are
        // checked.
        Host.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 3);
        assertEquals(View.GONE, a.findViewById(R.id.promptLin).getVisibility());
        int count = list.getAdapter().getCount();
        assertEquals("Order placed", newest(list));
        // Advancing order "1" on the backend adds one message, which the next refresh must place
        // at the top.
        backend.advanceOrder(OrdersTest.order("1").getId());
        // The drag pulls the list down, which starts a reload.
        drag(list, 50, 450);
        Host.waitUntil(() -> list.getAdapter().getCount() == count + 1);
        assertEquals("Order confirmed by the shop", newest(list));

        // The adapter count includes header and footer views. For example, with one of each, rows
        // is 2, so the first page of two makes 4 and the appended page makes 6.
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        a.limit = 2; // pages of two: a reload brings the first, the "more" footer appends the next
        drag(list, 50, 450);
        Host.waitUntil(() -> list.getAdapter().getCount() == rows + 2);
        // Clicking the last position, the footer, loads the next page. The newest message stays
        // first, so appending does not reorder.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
        Host.waitUntil(() -> list.getAdapter().getCount() == rows + 4);
        assertEquals("Order confirmed by the shop", newest(list));
    }

    /** The content of the first message row (row 0 is the refresh header). */
    static String newest(ListView list) {
        // getView builds a fresh row for adapter position 1 instead of reading whichever child is
        // on screen.
        return text(list.getAdapter().getView(1, null, list), R.id.content_tv);
    }

    @Test
    public void messagesShowTheEmptyPromptWhenNoneCome() throws Exception {
        // With the backend stopped, the load fails, so the screen shows the failure toast and the
        // empty prompt in place of the list.
        backend.stop();
        PerMsgActivity a = Host.start(PerMsgActivity.class, null);
        Host.waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.promptLin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.msg_list).getVisibility());
    }

    @Test
    public void feedbackNeedsTextIsKeptAndClosesTheScreen() throws Exception {
        Session.signIn();
        PerFeedbackActivity a = Host.start(PerFeedbackActivity.class, null);
        a.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_accout, "Please stock oolong tea");
        a.findViewById(R.id.confirmBtn).performClick();
        Host.waitUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Please stock oolong tea", new JSONArray(backend.feedback()).getJSONObject(0).getString("content"));
    }
}
