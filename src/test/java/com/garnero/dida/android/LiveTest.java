/*
 * Robolectric tests for the live section: its home fragment with banners, live-now and followed
 * lists, filter tabs and search, plus the mapping FragmentFactory gives from index to tab. home()
 * puts the fragment that FragmentFactory returns for index 1 into a bare FragmentActivity. It also
 * stores that activity in host, so a test must call home() before it checks which activity was
 * started next. Tabs tabRel1 to tabRel5 switch lists and filters; rows, shown and loaded read the
 * results, and the backend is stopped or restarted where a test needs a failure.
 */
package com.garnero.dida.android;

import static com.garnero.dida.host.Host.drag;
import static com.garnero.dida.host.Host.row;
import static com.garnero.dida.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnero.dida.android.fragment.FragmentFactory;
import com.garnero.dida.android.fragment.LiveHomeFragment;
import com.garnero.dida.android.fragment.PersonalHomeFragment;
import com.garnero.dida.android.fragment.ShopHomeFragment;
import com.garnero.dida.android.fragment.ShoppingCartFragment;
import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.ui.MyImgScroll;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets its backend from BackendTest and may stop it and start a fresh one, storing it
 * back in backend.
 */
public class LiveTest extends BackendTest {
    /**
     * Set by home(); tests read its started activities through shadowOf(host).
     */
    private FragmentActivity host;

    /** The live home as a caller of FragmentFactory would show it: index 1 in a plain host. */
    private View home() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment live = FragmentFactory.getInstanceByIndex(1);
        // commitNow attaches the fragment at once, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        return live.getView();
    }

    /**
     * Counts data rows only: a count of 5 with one header and one footer gives 3.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Returns one of View.VISIBLE, View.INVISIBLE or View.GONE for the child with that id.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** A picture from the backend (96 px and up), not the 16 px placeholder. */
    private static boolean loaded(View image) {
        // A null drawable counts as not loaded, so waiting on this covers images that have not
        // arrived yet.
        return ((ImageView) image).getDrawable() != null && ((ImageView) image).getDrawable().getIntrinsicWidth() >= 96;
    }

    /**
     * Starts offline, then checks that a pull down reloads the list, the banners and the banner
     * pictures.
     */
    @Test
    public void liveHomeShowsBannersAndReplaysAndPullReloads() {
        backend.stop();
        View home = home();
        ListView list = home.findViewById(R.id.pd_list);
        // The failed first load shows a toast and leaves the list without data rows.
        Host.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list));

        backend = Host.startBackend(0);
        // Dragging from y 5 to 400 is a pull down, which reloads from the restarted backend.
        drag(list, 5, 400); // the user's pull down on the list and release
        MyImgScroll banners = home.findViewById(R.id.myvp);
        // Three rows and two banner pages must both arrive; they load separately.
        Host.waitUntil(() -> rows(list) == 3 && banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabLine1).getVisibility());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.vb)).getChildCount());
        Host.waitUntil(() -> banners.getChildCount() == 2 && loaded(banners.getChildAt(0)) && loaded(banners.getChildAt(1)));
    }

    /**
     * The live-now tab shows a video row and an audio row, each with its own layout, then the
     * audio and video filters narrow the list.
     */
    @Test
    public void liveNowRowsAndVideoAudioFilter() {
        View home = home();
        ListView list = home.findViewById(R.id.pd_list);
        home.findViewById(R.id.tabRel2).performClick();
        Host.waitUntil(() -> rows(list) == 2);
        View video = row(list, 0), audio = row(list, 1);
        assertEquals("Chef Lin", text(video, R.id.name_tv));
        assertEquals("Dumplings live", text(video, R.id.title_tv));
        assertEquals("人气 : 350", text(video, R.id.fans_tv));
        // A video row uses the live_ll layout and hides vods_ll; the audio row does the reverse.
        assertEquals(View.VISIBLE, shown(video, R.id.live_ll));
        assertEquals(View.GONE, shown(video, R.id.vods_ll));
        assertEquals("Tea talk", text(audio, R.id.title_tv2));
        assertEquals("Green or oolong? Questions welcome", text(audio, R.id.name_tv2));
        assertEquals(View.GONE, shown(audio, R.id.live_ll));
        assertEquals(View.VISIBLE, shown(audio, R.id.vods_ll));
        Host.waitUntil(() -> loaded(video.findViewById(R.id.liveon_des_img)) && loaded(video.findViewById(R.id.liveon_avater)) && loaded(audio.findViewById(R.id.liveon_avater2)));

        // Pressing the marked video filter again removes the filter, so both rows return.
        home.findViewById(R.id.tabRel5).performClick(); // audio only
        Host.waitUntil(() -> rows(list) == 1 && "Tea talk".equals(text(row(list, 0), R.id.title_tv)));
        home.findViewById(R.id.tabRel4).performClick(); // video only
        Host.waitUntil(() -> rows(list) == 1 && "Dumplings live".equals(text(row(list, 0), R.id.title_tv)));
        home.findViewById(R.id.tabRel4).performClick(); // no filter
        Host.waitUntil(() -> rows(list) == 2);
        home.findViewById(R.id.tabRel5).performClick();
        Host.waitUntil(() -> rows(list) == 1);
        // Leaving for tabRel1 and coming back clears any filter.
        home.findViewById(R.id.tabRel1).performClick();
        home.findViewById(R.id.tabRel2).performClick(); // back on 直播 no filter is marked, so all lives show
        Host.waitUntil(() -> rows(list) == 2);
    }

    /**
     * Followed streamers need a login: a guest is sent to LoginActivity, and so is a user whose
     * token has expired.
     */
    @Test
    public void myFollowsAskGuestsToSignInAndShowLiveBadges() throws Exception {
        View home = home();
        ListView list = home.findViewById(R.id.pd_list);
        home.findViewById(R.id.tabRel3).performClick();
        Host.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        Session.signIn();
        home.findViewById(R.id.tabRel3).performClick();
        // Chef Lin is live and shows the live badge; Marco is not.
        Host.waitUntil(() -> rows(list) == 2);
        View lin = row(list, 0), marco = row(list, 1);
        assertEquals("Chef Lin", text(lin, R.id.name_tv));
        assertEquals("人气 : 1201", text(lin, R.id.fans_tv));
        assertEquals(View.VISIBLE, shown(lin, R.id.live_ing_ll));
        assertEquals("Marco in cucina", text(marco, R.id.name_tv));
        assertEquals(View.GONE, shown(marco, R.id.live_ing_ll));
        Host.waitUntil(() -> loaded(lin.findViewById(R.id.liveon_avater)));
        lin.performClick();
        // Tapping a live streamer shows no toast; tapping one who is offline shows 当前不在直播.
        assertNull(ShadowToast.getTextOfLatestToast());
        marco.performClick();
        assertEquals("当前不在直播", ShadowToast.getTextOfLatestToast());

        SharedPreUtils.setSharePre(host, KYConfig.SHAREDPRE_FILENAME, "token", "expired");
        drag(list, 5, 400); // a pull on this tab asks for the followed list again, which now wants a login
        Host.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Search lists matches as the text changes, empties the list on empty text, and drops an
     * answer that comes after the text was cleared.
     */
    @Test
    public void searchLiveListsMatchesAndClearsOnEmptyText() {
        View home = home();
        home.findViewById(R.id.right_btn).performClick();
        Activity search = Host.next(host);
        assertTrue(search instanceof SearchLiveActivity);
        EditText text = search.findViewById(R.id.search_et);
        ListView list = search.findViewById(R.id.search_list);
        text.setText("tea");
        Host.waitUntil(() -> list.getCount() == 1);
        // The row text joins a kind label, the title and the host with tab characters.
        assertEquals("直播：\tTea talk\tTea master Wu", text(row(list, 0), R.id.info_tv));
        text.setText("");
        Host.waitUntil(() -> list.getCount() == 0);
        text.setText("tea");
        text.setText(""); // cleared before the answer for "tea" comes: it is dropped
        // Waits long enough for the stale answer to arrive, so a count of 0 shows it was discarded
        // and not merely late.
        Host.settle(1500);
        assertEquals(0, list.getCount());
    }

    @Test
    public void fragmentFactoryGivesTheFourTabs() {
        assertTrue(FragmentFactory.getInstanceByIndex(1) instanceof LiveHomeFragment);
        assertTrue(FragmentFactory.getInstanceByIndex(2) instanceof ShopHomeFragment);
        assertTrue(FragmentFactory.getInstanceByIndex(3) instanceof ShoppingCartFragment);
        assertTrue(FragmentFactory.getInstanceByIndex(4) instanceof PersonalHomeFragment);
        assertNull(FragmentFactory.getInstanceByIndex(0));
        assertNull(FragmentFactory.getInstanceByIndex(5));
    }
}
