/*
 * Drives the shop screens end to end against the backend that BackendTest provides, from the
 * home's banners, categories and hot products through search, barcode scanning, the paged product
 * list, product detail, the add-to-cart popup and sharing. Each test reaches its screen through
 * the static helpers at the end, mostly signIn and main. Those helpers also clear the cart statics
 * and wait for stored settings, so a screen never starts before what it needs has arrived.
 * Assertions read what is on screen through texts, join and shown, which look only at rows laid
 * out as children. Because of that they depend on the tall window set on the class and on waiting
 * until the expected count appears.
 */
package com.garnero.dida.android;

import static com.garnero.dida.host.Host.drag;
import static com.garnero.dida.host.Host.row;
import static com.garnero.dida.host.Session.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnero.dida.android.adapter.ProductListAdapter;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.android.fragment.ShopHomeFragment;
import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.model.Banner;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.ui.KYGridView;
import com.garnero.dida.ui.MyImgScroll;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshGridView;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.ShareUtils;
import com.garnero.dida.utils.SharedPreUtils;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A 400 by 1600 dp window is tall enough that lists and grids lay out their rows as children,
 * which is all that texts and shown can read.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class ShoppingTest extends BackendTest {
    @Test
    public void shopHomeShowsBannersCategoriesAndHotProducts() throws Exception {
        MainActivity main = main(0);
        View root = main.getWindow().getDecorView();
        MyImgScroll pager = Host.find(root, MyImgScroll.class);
        // The home is ready only when the pager has its three banners and both visible grids
        // exist, the second holding all nine hot products.
        Host.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && grids(root).size() == 2
                && grids(root).get(1).getCount() == 9);
        // grids(root) returns the visible KYGridViews in layout order, so index 0 is the category
        // grid and index 1 is the hot-product grid.
        assertEquals("[Water, Tea, Rice & noodles, Sauces]", texts(grids(root).get(0), R.id.title_tv).toString());
        assertEquals("Mineral water", texts(grids(root).get(1), R.id.goodNameTxt).get(0)); // best seller first
        // The banner images must be drawn before the clock is advanced, so that the pager's move
        // is measured from a loaded state.
        Host.waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // Four seconds of main-looper time must move the banner pager from item 0 to item 1.
        idle(4000);
        assertEquals(1, pager.getCurrentItem());

        XListView list = Host.find(root, XListView.class);
        // Adapter position 0 of the XListView is its header, and the header's first TextView holds
        // the pull label that the next assertions read.
        TextView header = Host.find(list.getAdapter().getView(0, null, list), TextView.class);
        drag(list, 700, 1100);
        // While the drag is held past the threshold, the header shows its in-progress label. It
        // returns to its idle label only once the refresh answer has come.
        assertTrue(header.getText().toString().startsWith("正在刷新"));
        Host.waitUntil(() -> header.getText().toString().startsWith("下拉刷新"));
        // A refresh replaces the hot products rather than appending them, so the count stays at
        // nine.
        assertEquals(9, grids(root).get(1).getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View more = list.getChildAt(i).findViewById(R.id.to_more);
            if (more != null && more.isShown()) Host.tap(more); // the hot products' "more" link
        }
        assertTrue(Host.next(main) instanceof CategoryListActivity);
    }

    /**
     * Puts MainActivity through a full setup by hand rather than with Host.start, so that the test
     * can later pause, resume and destroy it.
     */
    @Test
    public void shopHomeAppendsTheNextPageAndStartsAgainFromTheFirstOnReturn() throws Exception {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 0)).setup();
        View root = home.get().getWindow().getDecorView();
        XListView list = Host.find(root, XListView.class);
        Host.waitUntil(() -> grids(root).size() == 2 && grids(root).get(1).getCount() == 9);
        // The nine names from the default page are kept to check the order of the pages of four
        // fetched below.
        List<String> all = texts(grids(root).get(1), R.id.goodNameTxt);
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            // The field is set through reflection on the fragment that owns the list, so the next
            // refresh asks for four items instead of nine.
            if (f instanceof ShopHomeFragment) ReflectionHelpers.setField(f, "limit", 4); // pages of 4
        }
        drag(list, 700, 1100);
        Host.waitUntil(() -> grids(root).get(1).getCount() == 4);
        // The footer is the list's last position, so clicking the last child at getCount() - 1
        // asks for the next page.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0); // the "more" footer
        Host.waitUntil(() -> grids(root).get(1).getCount() == 8);
        // The first two pages of four must match the first eight names of the single page of nine,
        // in the same order, so the second page continues the first without skipping or repeating
        // items.
        assertEquals(all.subList(0, 8), texts(grids(root).get(1), R.id.goodNameTxt));
        home.pause().resume(); // back on the screen: the first page again, with no "no more"
        Host.waitUntil(() -> grids(root).get(1).getCount() == 4);
        // Going back to the first page must not raise the toast that marks the end of the data.
        assertNull(ShadowToast.getTextOfLatestToast());

        drag(list, 700, 1100);
        // A refresh is started and the activity is then destroyed while the request is still open.
        home.pause().stop().destroy(); // the user leaves before the answers come
        // Letting late answers arrive at the destroyed fragment passes only if handling them does
        // not throw.
        Host.settle(1000);
    }

    @Test
    public void searchFromHomeListsMatchingProducts() throws Exception {
        MainActivity main = main(0);
        EditText box = Host.find(main.getWindow().getDecorView(), EditText.class);
        Host.tap(main.findViewById(R.id.search_btn));
        // With an empty box, tapping search starts no activity.
        assertNull(Host.next(main)); // nothing typed, no search
        box.setText("rice");
        Host.tap(main.findViewById(R.id.search_btn));
        ProductListActivity found = (ProductListActivity) Host.next(main);
        assertEquals("rice", found.getIntent().getStringExtra("name"));
        // The backend returns two products whose title is "Jasmine rice", so a duplicate title is
        // expected here.
        assertEquals("[Jasmine rice, Jasmine rice, Rice noodles]", shown(found, 3).toString());
        // Masking the box's IME options leaves only its action id, which is the same value the
        // keyboard's action key would pass.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        assertEquals("rice", Host.next(main).getIntent().getStringExtra("name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanOpensTheProductOfTheBarcode() throws Exception {
        // The digits are encoded as a 240 by 240 QR code, and the bitmap is painted one pixel for
        // each matrix cell: black where the cell is set, white elsewhere.
        BitMatrix code = new MultiFormatWriter().encode("6902000000021", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        File file = File.createTempFile("frame", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's path is handed over through the system property that CameraManager names.
        System.setProperty(CameraManager.FRAME_PROPERTY, file.getPath());
        try {
            MainActivity main = main(0);
            main.findViewById(R.id.right_btn).performClick();
            Activity qr = Host.next(main);
            assertTrue(qr instanceof QRActivity);
            // After 600 ms of looper time, the scanner has finished itself and has started the
            // product list for the decoded barcode.
            idle(600);
            assertTrue(qr.isFinishing());
            ProductListActivity found = (ProductListActivity) Host.next(qr);
            assertEquals("6902000000021", found.getIntent().getStringExtra("barcode"));
            assertEquals("[Soy sauce]", shown(found, 1).toString());
        } finally {
            // The property and the temporary file are removed even when an assertion fails, so
            // later tests in the same JVM do not see the frame.
            System.clearProperty(CameraManager.FRAME_PROPERTY);
            file.delete();
        }
    }

    @Test
    public void categoriesListChildrenAndTheirProducts() throws Exception {
        MainActivity main = main(1);
        ListView left = (ListView) main.findViewById(R.id.cate_list), right = (ListView) main.findViewById(R.id.cate2_list);
        // The first category is selected on start, so its children appear in the right list before
        // anything is clicked.
        Host.waitUntil(() -> texts(right, R.id.name_tv).toString().equals("[Water, Tea]"));
        assertEquals("[Drinks, Pantry, Snacks]", texts(left, R.id.name_tv).toString());
        // Positions passed to performItemClick count header rows, so headers + 2 selects the third
        // category and headers + 1 selects the second.
        left.performItemClick(null, left.getHeaderViewsCount() + 2, 0);
        Host.waitUntil(() -> texts(right, R.id.name_tv).toString().equals("[Biscuits, Crisps]"));
        left.performItemClick(null, left.getHeaderViewsCount() + 1, 0);
        Host.waitUntil(() -> texts(right, R.id.name_tv).toString().equals("[Rice & noodles, Sauces]"));
        right.getChildAt(0).performClick();
        ProductListActivity found = (ProductListActivity) Host.next(main);
        // The first child of the second category carries the id "c21" into the product list as its
        // cid2 extra.
        assertEquals("c21", found.getIntent().getStringExtra("cid2"));
        assertEquals("[Jasmine rice, Jasmine rice, Rice noodles]", shown(found, 3).toString());

        // Started on its own, without extras, the category screen still loads the three top-level
        // categories.
        CategoryListActivity all = Host.start(CategoryListActivity.class, new Intent());
        Host.waitUntil(() -> texts((ListView) all.findViewById(R.id.cate_list), R.id.name_tv).size() == 3);
    }

    @Test
    public void productListPagesSortsAndSwitchesColumns() throws Exception {
        signIn();
        ProductListActivity list = Host.start(ProductListActivity.class, new Intent());
        // shown waits until nine tiles are laid out. Nine is one full page.
        assertEquals(9, shown(list, 9).size());
        PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.lv_shop);
        // The second page is empty, so the footer goes back to its idle label and a toast reports
        // that there is no more data.
        drag(pull, 1000, 400); // pull up: the next page is empty
        assertEquals("正在加载...", Host.pullText(pull, false));
        Host.waitUntil(() -> Host.pullText(pull, false).equals("上拉加载更多"));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Pulling down reloads page one and replaces the nine tiles instead of adding to them.
        drag(pull, 400, 1000); // pull down: the first page again, not appended
        assertEquals("正在加载...", Host.pullText(pull, true));
        Host.waitUntil(() -> Host.pullText(pull, true).equals("下拉刷新"));
        assertEquals(9, shown(list, 9).size());

        // Each click on the popularity header changes the order. The three clicks lead in turn
        // with Butter biscuits, then Soy sauce, then Mineral water.
        View popularity = list.findViewById(R.id.newAddedOrderLin);
        popularity.performClick();
        Host.waitUntil(() -> shown(list, 9).get(0).equals("Butter biscuits"));
        popularity.performClick();
        Host.waitUntil(() -> shown(list, 9).get(0).equals("Soy sauce"));
        popularity.performClick();
        Host.waitUntil(() -> shown(list, 9).get(0).equals("Mineral water"));
        list.findViewById(R.id.comOrderLin).performClick();
        // In the comprehensive order, Mineral water comes first and Jasmine rice comes ninth, at
        // index 8.
        Host.waitUntil(() -> shown(list, 9).get(0).equals("Mineral water") && shown(list, 9).get(8).equals("Jasmine rice"));

        GridView grid = pull.getRefreshableView();
        assertEquals(2, grid.getNumColumns());
        // The right button switches the grid from two columns to one and stores 1 under "showNum".
        // A fresh list screen reads that value, which is how the second activity starts with one
        // column.
        list.findViewById(R.id.right_btn).performClick();
        idle(20);
        assertEquals(1, grid.getNumColumns());
        assertEquals(1, SharedPreUtils.getIntSharePre("showNum", 2));
        ProductListActivity again = Host.start(ProductListActivity.class, new Intent());
        idle(20);
        assertEquals(1, ((PullToRefreshGridView) again.findViewById(R.id.lv_shop)).getRefreshableView().getNumColumns());

        // Tile 8 is the last one in the comprehensive order, so its detail shows Jasmine rice.
        grid.performItemClick(grid.getChildAt(8), 8, 0);
        Activity detail = Host.next(list);
        assertTrue(detail instanceof ProductDetailActivity);
        Host.waitUntil(() -> join(detail, R.id.goodsTitleTxt).equals("Jasmine rice"));
    }

    @Test
    public void productListEmptiesForASearchWithNoMatchAndASortThatFails() throws Exception {
        signIn();
        ProductListActivity list = Host.start(ProductListActivity.class, new Intent());
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.lv_shop)).getRefreshableView();
        assertEquals(9, shown(list, 9).size());
        EditText box = list.findViewById(R.id.search_et);
        box.setText("no such thing");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A search with no match shows the prompt and leaves the grid with no children.
        Host.waitUntil(() -> list.findViewById(R.id.promptLin).getVisibility() == View.VISIBLE && grid.getChildCount() == 0);
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending an empty search restores the full first page of nine.
        assertEquals(9, shown(list, 9).size());
        // Once the backend is stopped, the new sort's request fails. The grid must end with no
        // tiles rather than keep the old ones.
        backend.stop(); // the new order's request fails: none of the old products is left to tap
        list.findViewById(R.id.salesOrderLin).performClick();
        Host.waitUntil(() -> grid.getChildCount() == 0);
    }

    @Test
    public void productTileWithoutPackagesShowsNoPrice() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The material has an empty package list, and it is built straight from JSON, so no
        // backend call is involved.
        MaterialData bare = JsonTools.gson.fromJson("{id:m0,good:{id:g0,title:Bread},priceMarket:2.5,packages:[]}", MaterialData.class);
        GridView grid = new GridView(a);
        View tile = new ProductListAdapter(a, grid, new ArrayList<>(List.of(bare)), 2).getView(0, null, grid);
        // With no package, the name is followed by an empty price text, giving "Bread" plus the
        // separator and nothing after it, and the market price is hidden.
        assertEquals("Bread/", join(tile, R.id.goodNameTxt, R.id.priceTxt));
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.market_price_tv).getVisibility());
    }

    @Test
    public void productListWithNoMatchPromptsAndEndsPulls() throws Exception {
        signIn();
        ProductListActivity list = Host.start(ProductListActivity.class, new Intent().putExtra("name", "no such thing"));
        Host.waitUntil(() -> list.findViewById(R.id.promptLin).getVisibility() == View.VISIBLE);
        PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.lv_shop);
        // With no matches, a pull up ends at once with the footer back on its idle label. A pull
        // down still goes through loading and back to idle.
        drag(pull, 1000, 400);
        idle(20);
        assertEquals("上拉加载更多", Host.pullText(pull, false));
        drag(pull, 400, 1000);
        assertEquals("正在加载...", Host.pullText(pull, true));
        Host.waitUntil(() -> Host.pullText(pull, true).equals("下拉刷新"));
    }

    @Test
    public void searchShopListsNamesAndOpensTheProduct() throws Exception {
        SearchShopActivity search = Host.start(SearchShopActivity.class, new Intent());
        ListView list = (ListView) search.findViewById(R.id.search_list);
        ((EditText) search.findViewById(R.id.search_et)).setText("tea");
        // The only match is shown as one row, whose label, a tab and the product name fill the
        // info text.
        Host.waitUntil(() -> texts(list, R.id.info_tv).toString().equals("[商品：\tGreen tea, 100 bags]"));
        list.getChildAt(0).performClick();
        Activity detail = Host.next(search);
        Host.waitUntil(() -> join(detail, R.id.goodsTitleTxt).equals("Green tea"));
        ((EditText) search.findViewById(R.id.search_et)).setText("");
        idle(0);
        // Clearing the box empties the adapter within the same looper turn.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.search_et)).setText("tea");
        ((EditText) search.findViewById(R.id.search_et)).setText(""); // cleared before the answer for "tea" comes: it is dropped
        Host.settle(1500);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void productDetailShowsPackagesWithCartQuantities() throws Exception {
        ProductDetailActivity detail = waterDetail();
        ListView list = (ListView) detail.findViewById(R.id.pd_list);
        // Mineral water has three packages. The counts come from the cart loaded in waterDetail:
        // 48 in the first and none in the other two.
        assertEquals("[24bottles Mineral water, 6bottles Mineral water, 6bottles Mineral water]", texts(list, R.id.title_tv).toString());
        assertEquals("[48, 0, 0]", texts(list, R.id.edit_count_tv).toString());
        // The sound pool is read from the field "sp" of the adapter inside the list's header
        // wrapper, so that the sounds played can be checked.
        ShadowSoundPool sound = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "sp"));
        View add = row(list, 0).findViewById(R.id.add_img), sub = row(list, 1).findViewById(R.id.sub_img);
        add.performClick();
        assertTrue(sound.wasResourcePlayed(R.raw.add));
        sub.performClick(); // not below 0
        idle(20);
        // One add on row 0 raises 48 by that package's step of 24 to 72. The subtract on row 1
        // leaves it at 0.
        assertEquals("[72, 0, 0]", texts(list, R.id.edit_count_tv).toString());
        add.performLongClick();
        idle(500); // repeats every 50 ms while held
        String held = texts(list, R.id.edit_count_tv).get(0);
        // Held for 500 ms at one repeat each 50 ms, the count must rise by at least six steps of
        // 24, so the floor is 72 + 144 = 216.
        assertTrue(held, Integer.parseInt(held) >= 72 + 6 * 24);
        long t = SystemClock.uptimeMillis();
        // Releasing the finger stops the repeats, so 200 ms later the count has not moved.
        add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(200);
        assertEquals(held, texts(list, R.id.edit_count_tv).get(0));
        // Setting voice_open to false in the kyFile preferences silences the add sound, checked
        // after the recorded plays are cleared.
        SharedPreUtils.setBooleanSharePre(detail, "kyFile", "voice_open", false);
        sound.clearPlayed();
        row(list, 1).findViewById(R.id.add_img).performClick();
        assertFalse(sound.wasResourcePlayed(R.raw.add));

        detail.findViewById(R.id.to_detail).performClick();
        ProductPreDetailActivity spec = (ProductPreDetailActivity) Host.next(detail);
        // The spec page's eight fields, joined by "/" in order, list the package names in one
        // field separated by spaces.
        assertEquals("Fonte Alpina/Mineral water/0.5 l PET /Italy/24bottles 6bottles 6bottles /Drinks/FA-050/8001000000011",
                join(spec, R.id.pre_item_str_tv1, R.id.pre_item_str_tv2, R.id.pre_item_str_tv3, R.id.pre_item_str_tv4,
                        R.id.pre_item_str_tv5, R.id.pre_item_str_tv6, R.id.pre_item_str_tv7, R.id.pre_item_str_tv8));
        MyImgScroll pictures = (MyImgScroll) spec.findViewById(R.id.myvp);
        assertEquals(2, pictures.getAdapter().getCount());
        Host.waitUntil(() -> ((ImageView) pictures.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void addToCartKeepsTheMinimumAndSavesOnLeaving() throws Exception {
        ProductDetailActivity detail = waterDetail();
        ListView list = (ListView) detail.findViewById(R.id.pd_list);
        detail.findViewById(R.id.right_btn).performClick();
        // Clicking the right button opens a popup window, and its content view holds the four
        // totals and the OK button.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView ok = (TextView) pop.findViewById(R.id.ok_btn);
        // The button stays disabled while the total is under the minimum. 38.00 plus the shortfall
        // of 12.00 puts the minimum at 50.00.
        assertEquals("2行/68件/€ 38.00/€ 6.85", join(pop, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4)); // 48 x 0.25 here + 20 x 1.30 in the cart
        assertFalse(ok.isEnabled());
        assertEquals("还差€ 12.00", ok.getText().toString());
        row(list, 0).findViewById(R.id.add_img).performClick();
        row(list, 0).findViewById(R.id.add_img).performClick();
        idle(20);
        // Two more steps of 24 bottles at 0.25 add 12.00, which reaches 50.00 exactly, so the
        // button is enabled. The item count also rises from 68 to 116.
        assertEquals("2行/116件/€ 50.00/€ 9.02", join(pop, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4));
        assertTrue(ok.isEnabled());
        ok.performClick();
        MainActivity cart = (MainActivity) started(detail);
        // After OK, the backend holds 96 for this package, and MainActivity opens on tab 2.
        assertEquals(96, backend.cartQty(Session.USER, "m1", "p1"));
        assertEquals(2, ((TabHost) cart.findViewById(android.R.id.tabhost)).getCurrentTab());

        ProductDetailActivity again = waterDetail();
        ListView rows = (ListView) again.findViewById(R.id.pd_list);
        Host.waitUntil(() -> texts(rows, R.id.edit_count_tv).toString().equals("[96, 0, 0]"));
        // One add on the third package gives 6. Leaving with back must store it with the backend
        // without showing a toast.
        row(rows, 2).findViewById(R.id.add_img).performClick();
        again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        Host.waitUntil(again::isFinishing);
        assertEquals(6, backend.cartQty(Session.USER, "m2", "p3"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bannerTargetsOpenProductPicturesOrPage() throws Exception {
        MainActivity main = main(0);
        // The banner list is fetched directly from the backend to get the URL the third banner
        // should load.
        List<Banner> banners = JsonTools.gson.fromJson(api("GET", "common/sliders/mallGuide", null),
                new TypeToken<List<Banner>>() {}.getType());
        MyImgScroll pager = Host.find(main.getWindow().getDecorView(), MyImgScroll.class);
        Host.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        Host.tap(pager); // the first banner, a product
        Activity detail = Host.next(main);
        Host.waitUntil(() -> join(detail, R.id.goodsTitleTxt).equals("Green tea"));

        // The banner is switched without animation, so the next tap lands on the chosen item right
        // away.
        pager.setCurrentItem(1, false);
        Host.tap(pager); // the second, a picture
        Activity pics = Host.next(main);
        assertTrue(pics instanceof ImagePagerActivity);
        // The picture viewer opens on the second of three pictures, and all three pages are then
        // laid out and drawn.
        assertEquals("2/3", join(pics, R.id.title_tv));
        ViewGroup pictures = (ViewGroup) pics.findViewById(R.id.pager);
        Host.waitUntil(() -> pictures.getChildCount() == 3 && ((ImageView) pictures.getChildAt(0)).getDrawable() != null
                && ((ImageView) pictures.getChildAt(1)).getDrawable() != null && ((ImageView) pictures.getChildAt(2)).getDrawable() != null);

        pager.setCurrentItem(2, false);
        Host.tap(pager); // the third, a page
        Activity web = Host.next(main);
        assertEquals("Delivery areas", join(web, R.id.title_tv));
        assertEquals(banners.get(2).getUrl(), shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void shareHandsTheChosenPlatformsContentToAndroid() throws Exception {
        Activity host = Host.start(AboutUsActivity.class, new Intent());
        // Opening the share popup, choosing the third platform and then reading the chooser's
        // wrapped intent checks what reaches Android.
        new ShareUtils(host, host.getWindow().getDecorView(), "https://app.shop-backend.example/live/l1").showShare();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.gridView);
        idle(0);
        assertEquals("[微信好友, 微信朋友圈, 新浪微博, QQ, 短信]", texts(grid, R.id.textView).toString());
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        // Choosing an item closes the popup before the send intent goes out.
        assertFalse(pop.isShowing());
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text sent is a fixed prefix followed directly by the link given to ShareUtils.
        assertEquals("快来看我的直播吧https://app.shop-backend.example/live/l1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void productDetailThatDoesNotLoadStillClosesOnBack() throws Exception {
        signIn();
        // The material carries only a good id that the backend does not know, so the detail never
        // loads.
        MaterialData unknown = JsonTools.gson.fromJson("{\"good\":{\"id\":\"no-such-good\"}}", MaterialData.class);
        ProductDetailActivity detail = Host.start(ProductDetailActivity.class, new Intent().putExtra("materialData", unknown));
        idle(300);
        // Back must still finish the activity after the load has failed.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.waitUntil(detail::isFinishing);
    }

    // ---------- helpers, also used by CartTest ----------

    /** Stores what the app's login stores, puts the screen in touch mode as a finger would. */
    static void signIn() throws Exception {
        ShoppingCartHelper.setShoppingCartModel(null); // the app's cart statics outlive a test
        Session.signIn();
        // Touch mode is set after sign-in, matching how a finger puts the screen into touch mode.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Signs in and waits for the account settings to be stored before starting MainActivity on the
     * given tab index, which goes in the "tab" extra.
     */
    static MainActivity main(int tab) throws Exception {
        signIn();
        // The platform settings, as an earlier launch stored them, so no tab works out its totals before they come.
        MainActivity.getNetAccountInfo(new Handler(Looper.getMainLooper()));
        // The wait ends only once the setting fetched just above has been stored in the shared
        // preferences.
        Host.waitUntil(() -> SharedPreUtils.getIntSharePre("ky_cfg_min", 0) == 5000);
        return Host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab));
    }

    /** The detail of "Mineral water", opened from the home's hot products once the cart has loaded. */
    static ProductDetailActivity waterDetail() throws Exception {
        MainActivity main = main(0);
        View root = main.getWindow().getDecorView();
        // The cart model must be loaded too, otherwise the detail would show package counts
        // without the cart's quantities.
        Host.waitUntil(() -> grids(root).size() == 2 && grids(root).get(1).getCount() == 9 && ShoppingCartHelper.getShoppingCartModel() != null);
        AdapterView<?> hot = grids(root).get(1);
        // Mineral water is the first hot product, so a click on child 0 opens its detail.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        ProductDetailActivity detail = (ProductDetailActivity) Host.next(main);
        ListView list = (ListView) detail.findViewById(R.id.pd_list);
        // The detail is returned only after its three package rows are laid out.
        Host.waitUntil(() -> texts(list, R.id.title_tv).size() == 3);
        return detail;
    }

    /** The good titles the product list shows, once it shows this many. */
    static List<String> shown(ProductListActivity list, int count) {
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.lv_shop)).getRefreshableView();
        // The wait is on laid-out children, not on adapter count, so the titles returned are those
        // of the tiles on screen.
        Host.waitUntil(() -> grid.getChildCount() == count);
        return texts(grid, R.id.goodNameTxt);
    }

    /** The next screen the activity starts, once it asks for one (after a backend answer). */
    static Activity started(Activity from) {
        // Peeking leaves the started intent in place, so Host.next can still take it once it
        // exists.
        Host.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Host.next(from);
    }


    /**
     * Joins the texts found under the activity's decor view.
     */
    static String join(Activity a, int... ids) {
        return join(a.getWindow().getDecorView(), ids);
    }

    /** The texts of the views with these ids, joined by "/". */
    static String join(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // Every id must name a TextView under root. The separator goes before each text except the
        // first, so ids for "a" and "b" give "a/b".
        for (int id : ids) s.append(s.length() > 0 ? "/" : "").append(((TextView) root.findViewById(id)).getText());
        return s.toString();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due. idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the given view in each shown row of the list or grid. */
    static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        // Only rows currently laid out as children are read, and a row without the id is skipped,
        // so the list can be shorter than the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The visible grids under root, in layout order. */
    static List<AdapterView<?>> grids(View root) {
        List<AdapterView<?>> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<AdapterView<?>> out) {
        // An invisible or gone view cuts off its whole subtree, so grids in hidden parts of the
        // screen are not returned.
        if (v.getVisibility() != View.VISIBLE) return;
        // A matching grid is still descended into as a ViewGroup, so a grid nested inside another
        // would be listed after its parent.
        if (v instanceof KYGridView) out.add((KYGridView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
