/*
 * Robolectric tests for the home screen's angels tab, the find-angel search screen, several angel
 * and category adapters, and the category browser, run against the server the tests start. Each
 * test first sets up server data through the AngelChatTest and StartTest helpers and only then
 * opens a screen. Screens load over the network asynchronously, so results are polled with
 * waitUntil rather than asserted at once. The started and sub helpers turn clicks and list rows
 * into the started activity's class name and into freshly bound sub-category cells.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.AngelChatTest.becomeAngel;
import static com.dalrolix.jingjing.AngelChatTest.open;
import static com.dalrolix.jingjing.AngelChatTest.otherUser;
import static com.dalrolix.jingjing.SettingsTest.text;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrolix.jingjing.activity.AddServiceActivity;
import com.dalrolix.jingjing.activity.AngelCategoryActivity;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.ChooseCategory;
import com.dalrolix.jingjing.activity.FindAngelActivity;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.adapter.AngelAdapter;
import com.dalrolix.jingjing.adapter.ChooseCategoryAdapter;
import com.dalrolix.jingjing.adapter.FindAngelAdapter;
import com.dalrolix.jingjing.adapter.TabCategoryAdapter;
import com.dalrolix.jingjing.banner.SimpleImageBanner;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.fragment.AngelsFragment;
import com.dalrolix.jingjing.fragment.tabFragmentAdapter.Tab3ViewPagerAdapter;
import com.dalrolix.jingjing.jjui.LoadListView;
import com.dalrolix.jingjing.main.HomeMainActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The angels tab, finding angels, the category browser. */
@RunWith(RobolectricTestRunner.class)
public class FindTab3Test {

    /**
     * Pops the next started intent, rather than peeking at it, and returns its target class name.
     * Each click therefore needs its own call, made in click order; otherwise a later call reads
     * an earlier click's intent.
     */
    static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void angelsTabShowsBannerCategoriesAndTheRecommendedAngels() throws Exception {
        // Creates an angel under a second account before logging in as the tab's user. This gives
        // the recommended list at the end at least one angel row.
        becomeAngel(otherUser("推荐天使"), "301");
        StartTest.loggedIn("tab3-user");
        HomeMainActivity home = open(HomeMainActivity.class, new Intent());
        home.findViewById(R.id.home_main_tab3).performClick();
        // The banner is looked up only once it is visible, because the tab's views are built after
        // the click and findViewById can still return null.
        waitUntil(() -> home.findViewById(R.id.sib_simple_usage) != null
                && home.findViewById(R.id.sib_simple_usage).getVisibility() == View.VISIBLE);
        SimpleImageBanner banner = home.findViewById(R.id.sib_simple_usage);
        assertEquals("天使", text(home, R.id.tab_title_title));

        // The banner's first child is its ViewPager, which holds two pages. Clicking the first
        // page opens the web screen, whose title travels in the TITLE extra.
        ViewPager banners = (ViewPager) banner.getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(RegardJingJingActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("天使招募", web.getStringExtra("TITLE"));

        // The grid holds eight cells. Cell 0 opens AngelCategoryActivity with the Category whose
        // id is "1", while cell 7, the last, opens the category browser instead.
        GridView grid = home.findViewById(R.id.tab3_grid);
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(AngelCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("1", ((Category) category.getSerializableExtra("CATEGORY")).getId());
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals(ChooseCategory.class.getName(), started(home));
        home.findViewById(R.id.home_tab3_find_angel).performClick();
        assertEquals(FindAngelActivity.class.getName(), started(home));
        home.findViewById(R.id.tab_title_tv2).performClick();
        assertEquals(AddServiceActivity.class.getName(), started(home));

        // The page titles come from the pager adapter. The list is found through the pager because
        // it lives in a fragment shown inside it.
        ViewPager pages = home.findViewById(R.id.viewpager);
        assertEquals("为您推荐", pages.getAdapter().getPageTitle(0));
        assertEquals("新晋天使", pages.getAdapter().getPageTitle(1));
        ListView recommended = pages.findViewById(R.id.angel_listview);
        // More than one row means at least one angel besides the extra row the list adds.
        waitUntil(() -> recommended.getAdapter().getCount() > 1);
    }

    @Test
    public void findAngelSearchesPagesAndOpensTheProfile() throws Exception {
        // The nanoTime remainder, 0 to 999, gives a search key unlikely to match angels from other
        // tests on the same server; for example, a time ending in 427 gives the key 占星427 followed
        // by 师.
        String key = "占星" + System.nanoTime() % 1000;
        // Eleven angels match key + "师". The first search reports ten, and a load-more brings the
        // eleventh.
        for (int i = 0; i < 11; i++) {
            becomeAngel(otherUser(key + "师" + i), "302");
        }
        // This angel's name starts with 塔罗, so the key + "师" search misses it and the later 塔罗
        // search finds it alone. Its userid is kept to check the profile intent.
        String tarot = becomeAngel(otherUser("塔罗" + key), "302").getString("userid");
        StartTest.loggedIn("seeker");
        FindAngelActivity find = open(FindAngelActivity.class, new Intent().putExtra("LABEL", "全部"));
        ((android.widget.EditText) find.findViewById(R.id.find_angel_edit)).setText(key + "师");
        find.findViewById(R.id.find_angel_find_sure).performClick();
        waitUntil(() -> text(find, R.id.find_angel_adapter_tishi).equals("为您找到10位天使"));

        LoadListView list = find.findViewById(R.id.find_angel_listview);
        // Scrolls twenty list-heights down to reach the bottom, then sends the idle scroll state
        // by hand so that the list runs its load-more.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight());
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> text(find, R.id.find_angel_adapter_tishi).equals("为您找到11位天使"));

        ((android.widget.EditText) find.findViewById(R.id.find_angel_edit)).setText("塔罗" + key);
        find.findViewById(R.id.find_angel_find_sure).performClick();
        // a load-more while the search is out asks for nothing, and its footer goes
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight());
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Checked before any wait, while the new search may still be pending.
        assertEquals(View.GONE, list.getFooter().getVisibility());
        waitUntil(() -> text(find, R.id.find_angel_adapter_tishi).equals("为您找到1位天使"));
        // The single result sits at position 0, and the profile intent must carry the 塔罗 angel's
        // userid.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = shadowOf(find).getNextStartedActivity();
        assertEquals(AngelDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(tarot, profile.getStringExtra("userid"));

        // a search that finds nobody shows no one, not the last search's angels
        ((android.widget.EditText) find.findViewById(R.id.find_angel_edit)).setText("无人" + key);
        find.findViewById(R.id.find_angel_find_sure).performClick();
        waitUntil(() -> text(find, R.id.find_angel_adapter_tishi).equals("当前没有您要找的天使哦~"));
        // Zero angel rows plus the one extra row the list adds. A stale row left over from the 塔罗
        // search would make the count 2.
        assertEquals(0 + 1, list.getAdapter().getCount());
    }

    @Test
    public void reusedAngelRowsShowTheirOwnHeadAndANewCategoryItsTitle() throws Exception {
        TestSupport.startServer();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // An AngelItem JSON with only the nickname and head image filled in; the first angel's
        // head is TestSupport.HEAD and the second's is empty.
        String angel = "{\"nickname\":\"%s\",\"headimg\":\"%s\",\"company\":\"\",\"pro\":\"\",\"angel_label\":\"\"}";
        List<AngelItem> angels = Arrays.asList(gson.fromJson(String.format(angel, "有头像", TestSupport.HEAD), AngelItem.class),
                gson.fromJson(String.format(angel, "没头像", ""), AngelItem.class));
        TestSupport.freshHead();
        // The row is bound for positions 0 and 1 in turn. Its head view must end on the
        // un_login_head placeholder, not on the image of the angel with a head.
        View row = TestSupport.reusedRow(new AngelAdapter(angels, context), 0, 1, true);
        assertEquals(R.drawable.un_login_head, TestSupport.shownImage(row.findViewById(R.id.angel_adapter_item_head)));
        TestSupport.freshHead();
        row = TestSupport.reusedRow(new FindAngelAdapter(context, angels), 0, 1, true);
        assertEquals(R.drawable.un_login_head, TestSupport.shownImage(row.findViewById(R.id.find_angel_head_img)));

        // a category the operator adds later (an id past 7) shows its title, with no icon
        List<Category> added = Arrays.asList(gson.fromJson("{\"id\":\"8\",\"title\":\"新的分类\",\"sub\":[]}", Category.class));
        // A bare FrameLayout is enough as a parent for getView to inflate a row outside any list.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(context);
        assertEquals("新的分类", ((android.widget.TextView) new TabCategoryAdapter(added, context).getView(0, null, parent)
                .findViewById(R.id.category_adapter_item_tv)).getText().toString());
        assertEquals("新的分类", ((android.widget.TextView) new ChooseCategoryAdapter(added, context, false).getView(0, null, parent)
                .findViewById(R.id.choose_category_item_class)).getText().toString());
    }

    /** The sub-category view of row category, cell sub, bound as the list shows it. */
    static View sub(ListView categories, int category, int sub) {
        // Binds a new row for the category (null convertView), then asks that row's grid adapter
        // for a new cell. Because both views are bound from the adapters, a cell's selected state
        // reflects what the adapters hold, not a view on screen.
        View row = categories.getAdapter().getView(category, null, categories);
        GridView grid = row.findViewById(R.id.choose_category_item_grid);
        return grid.getAdapter().getView(sub, null, grid);
    }

    @Test
    public void categoryBrowserOpensCategoriesAndPicksAtMostThreeSkills() throws Exception {
        // This angel is expected later as the only angel in the opened sub-category page.
        String angel = becomeAngel(otherUser("健身天使"), "203").getString("userid");
        String sub = "运动健身";
        String token = StartTest.loggedIn("chooser");
        ChooseCategory browse = open(ChooseCategory.class, new Intent());
        ListView categories = browse.findViewById(R.id.choose_categoty_list);
        waitUntil(() -> categories.getAdapter().getCount() == 7);
        // Cell 2 of category row 1 must open AngelCategoryActivity with OPEN_POSITION 2. That
        // activity's pager then has to land on page 2, titled sub.
        sub(categories, 1, 2).performClick();
        Intent opened = shadowOf(browse).getNextStartedActivity();
        assertEquals(AngelCategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("OPEN_POSITION", -1));
        AngelCategoryActivity category = open(AngelCategoryActivity.class, opened);
        ViewPager pager = category.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
        assertEquals(sub, pager.getAdapter().getPageTitle(2));
        // Reaches the fragment at pager page 2 through the adapter to get its list. A count of 1 +
        // 1 is the single angel plus the list's extra row.
        ListView angels = ((AngelsFragment) ((Tab3ViewPagerAdapter) pager.getAdapter()).getItem(2)).getView()
                .findViewById(R.id.angel_listview);
        waitUntil(() -> angels.getAdapter() != null && angels.getAdapter().getCount() == 1 + 1);
        // The userid is turned into a string with + "" so it can be compared with the id string
        // the server returned.
        assertEquals(angel, ((AngelItem) angels.getAdapter().getItem(0)).getUserid() + "");

        // With EDIT true the browser is in picking mode, where a click on a cell selects a skill
        // instead of opening a category.
        ChooseCategory edit = open(ChooseCategory.class, new Intent().putExtra("EDIT", true));
        ListView list = edit.findViewById(R.id.choose_categoty_list);
        waitUntil(() -> list.getAdapter().getCount() == 7);
        // Four picks are made: (0,0), (0,1), (3,0), then (4,0). The fourth goes past the limit and
        // only raises the toast, so three remain.
        sub(list, 0, 0).performClick();
        sub(list, 0, 1).performClick();
        sub(list, 3, 0).performClick();
        sub(list, 4, 0).performClick();
        assertEquals("最多可选择3个擅长领域", ShadowToast.getTextOfLatestToast());
        // Clears the toast so that the wait below can only see the save's toast.
        ShadowToast.reset();
        edit.findViewById(R.id.tab_title_tv2).performClick();
        waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server must hold exactly the three accepted picks.
        assertEquals(3, api("user", "model=myinfo&auth_token=" + token).getJSONArray("classlist").length());

        StartTest.loggedIn("chooser");   // the stored classlist comes with the next login
        ChooseCategory again = open(ChooseCategory.class, new Intent().putExtra("EDIT", true));
        ListView picked = again.findViewById(R.id.choose_categoty_list);
        waitUntil(() -> picked.getAdapter().getCount() == 7);
        // After a fresh login the browser shows the saved picks as selected, while the refused
        // (4,0) stays unselected.
        assertTrue(sub(picked, 0, 0).isSelected());
        assertTrue(sub(picked, 3, 0).isSelected());
        assertTrue(!sub(picked, 4, 0).isSelected());
    }
}
