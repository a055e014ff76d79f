/*
 * Drives the destination tab against the test backend. The area list and the recommended grid
 * load; a grid tap opens NewsDetailActivity; an area tap opens DestinationListActivity with one
 * pager page per sub-area; and an unreachable server leaves the area list empty. openTab is the
 * common start for the first two tests and waits for 3 areas and 5 recommendations.
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltavo.jiuaiqu.ui.DestinationListActivity;
import com.teltavo.jiuaiqu.ui.MainActivity;
import com.teltavo.jiuaiqu.ui.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DestinationTest extends AppTest {
    private ListView areas;
    private AdapterView<?> grid;

    /**
     * Switching to tab 1 attaches DestinationFragment only when the looper runs, so the list view
     * is looked up inside waitFor until it exists.
     */
    private void openTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> (areas = (ListView) main.findViewById(R.id.destination_list_view)) != null);
        grid = (AdapterView<?>) main.findViewById(R.id.destination_grid_view);
        // Both counts come from replies that arrive on other threads, so both adapters are polled
        // until they fill.
        waitFor(() -> areas.getAdapter().getCount() == 3 && grid.getAdapter().getCount() == 5);
    }

    @Test
    public void tabListsAreasFromTheThirdAndOpensARecommendedDestination() throws Exception {
        openTab();
        String[] names = {"版纳", "大理", "丽江"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(areas.getAdapter().getView(i, null, areas), R.id.destination_area_text));
        }
        assertEquals("野象谷", text(grid.getAdapter().getView(0, null, grid), R.id.destination_recommend_title));
        tap(grid, 0);
        NewsDetailActivity detail = next();
        // The header shows the title passed in the intent, and the WebView loads the info page for
        // the tapped item's id.
        assertEquals("野象谷", text(detail.getWindow().getDecorView(), R.id.news_detail_header_title));
        assertEquals("http://test.newsportal.example/phone/destinationInfo.service?id=201",
                shadowOf((WebView) detail.findViewById(R.id.news_detail_content)).getLastLoadedUrl());
        ListView comments = (ListView) detail.findViewById(R.id.news_detail_comment_list);
        // Comments come from a separate request, so the test waits until its one comment has
        // arrived.
        waitFor(() -> comments.getAdapter().getCount() == 1);
    }

    @Test
    public void areaPageHasATabPerSubAreaListingItsDestinations() throws Exception {
        openTab();
        tap(areas, 0);
        DestinationListActivity page = next();
        assertEquals("版纳", text(page.getWindow().getDecorView(), R.id.destination_list_title));
        ViewPager pager = (ViewPager) page.findViewById(R.id.destination_list_pager);
        // Two sub-areas give two pages, and the pager keeps both fragments alive, hence the wait
        // for two fragments.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("景洪", pager.getAdapter().getPageTitle(0));
        assertEquals("勐腊", pager.getAdapter().getPageTitle(1));
        waitFor(() -> page.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) fragment.getView();
            // Each page registers its own callback key, so both lists fill separately with two
            // rows each.
            waitFor(() -> list.getAdapter().getCount() == 2);
        }
        ListView first = (ListView) page.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("野象谷", text(first.getAdapter().getView(0, null, first), R.id.destination_list_title));
        // Tapping the second row must open the detail for that row's id, which the end of the
        // loaded URL shows.
        tap(first, 1);
        NewsDetailActivity detail = next();
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.news_detail_content)).getLastLoadedUrl().endsWith("id=202"));

        click(page, R.id.destination_list_back_btn);
        assertTrue(page.isFinishing());
    }

    @Test
    public void anUnreachableServerLeavesTheAreaListEmpty() throws Exception {
        // The backend is stopped before launch, so every request fails; pause gives the failures
        // time to arrive, and the list must still have no rows.
        backend.stop();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> (areas = (ListView) main.findViewById(R.id.destination_list_view)) != null);
        pause(1000);
        assertEquals(0, areas.getAdapter().getCount());
    }
}
