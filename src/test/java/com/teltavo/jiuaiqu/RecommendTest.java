/*
 * Robolectric tests of the Recommend feed in MainActivity and of the detail and column screens it
 * opens. Each test opens the feed and waits on adapter counts that come from the backend's data.
 * It reads rows by asking the adapter for fresh views. Headers and footers are driven through the
 * XListView's state lines, and each newly started screen is taken with next().
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.teltavo.jiuaiqu.ui.MainActivity;
import com.teltavo.jiuaiqu.ui.NewsDetailActivity;
import com.teltavo.jiuaiqu.ui.RecommendColumnActivity;
import com.teltavo.jiuaiqu.ui.ex.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RecommendTest extends AppTest {
    /**
     * The main feed's list. openFeed sets it, or a test sets it directly.
     */
    private XListView list;

    /** Opens the Recommend tab and waits for its first page: header, slider, activity row, 10 news, footer. */
    private void openFeed() throws Exception {
        // setupActivity runs the activity through its lifecycle up to visible. The rows still
        // arrive asynchronously, so the count has to be awaited.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        list = (XListView) main.findViewById(R.id.xListView);
        waitFor(() -> list.getAdapter().getCount() == 14);
    }

    /**
     * Passing no convertView makes the adapter build a new view from its current data, so rows
     * that are not laid out on screen can be read too.
     */
    private View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /** The state line of the XListView's header (position 0) or footer (its last position). */
    private static TextView state(ListView listView, boolean header) {
        // The footer is always the adapter's last position, so after a load more this index moves
        // with the count.
        int position = header ? 0 : listView.getAdapter().getCount() - 1;
        // Relies on the header and footer layout: the row's first child is a ViewGroup whose first
        // child is the state TextView. Changing that layout breaks these casts.
        ViewGroup content = (ViewGroup) ((ViewGroup) listView.getAdapter().getView(position, null, listView)).getChildAt(0);
        return (TextView) content.getChildAt(0);
    }

    /**
     * Clicks the container that holds the footer's state text, which is how these tests start a
     * load more.
     */
    private static void tapFooter(ListView listView) {
        ((View) state(listView, false).getParent()).performClick();
    }

    @Test
    public void feedShowsSlidesAndRowStylesThenLoadsMoreAndRefreshes() throws Exception {
        openFeed();
        // Three slides, one for each entry of the carousel reply.
        assertEquals(3, ((SliderLayout) list.findViewById(R.id.slider)).getSliderCount());
        // Position 3 is the first news row, after 0 the header, 1 the slider and 2 the activity
        // row. Rows 3 to 6 each use a different row layout, picked by category.
        View jd = row(list, 3);
        assertEquals("焦点", text(jd, R.id.recommend_jd_category));
        assertEquals("西双版纳泼水节盛大开幕", text(jd, R.id.recommend_jd_title));
        assertEquals("云图", text(row(list, 4), R.id.recommend_yt_category));
        assertEquals("现场", text(row(list, 5), R.id.recommend_xc_category));
        assertEquals("攻略", text(row(list, 6), R.id.recommend_xc_category));

        tapFooter(list);
        // A load more adds 4 rows (14 to 18), and row 3 is unchanged. So the new page is appended,
        // not swapped in.
        waitFor(() -> list.getAdapter().getCount() == 18);
        assertEquals("西双版纳泼水节盛大开幕", text(row(list, 3), R.id.recommend_jd_title));
        assertEquals("攻略：雨季出行装备清单", text(row(list, 16), R.id.recommend_xc_title));

        // The header must show 正在刷新... at once. The wait passes only when the count is back to 14,
        // which proves the refresh replaced the appended page instead of adding to it.
        pullDown(list);
        assertEquals("正在刷新...", state(list, true).getText().toString());
        waitFor(() -> list.getAdapter().getCount() == 14 && state(list, true).getText().toString().equals("下拉刷新"));
    }

    @Test
    public void tappingASlideOpensItsPage() throws Exception {
        openFeed();
        View slider = list.findViewById(R.id.slider);
        // The slider's first child is its ViewPager, and its pages are added later, hence the wait
        // for children.
        ViewPager pager = (ViewPager) ((ViewGroup) slider).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        // Both must have been measured to a non-zero height, or the slide would not show and could
        // not be tapped.
        assertTrue(slider.getHeight() > 0 && pager.getHeight() > 0);
        pager.getChildAt(0).performClick();
        NewsDetailActivity detail = next();
        assertEquals("西双版纳泼水节盛大开幕", text(detail.getWindow().getDecorView(), R.id.news_detail_header_title));
        // A slide opens the news page by URL with the item's id, and in that case the favourite
        // button is hidden.
        assertEquals("http://test.newsportal.example/phone/newsInfo.service?id=101",
                shadowOf((WebView) detail.findViewById(R.id.news_detail_content)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.news_detail_favorite_btn).getVisibility());
    }

    @Test
    public void tappingANewsRowOpensItsDetailWithComments() throws Exception {
        openFeed();
        // Views are read before opening because the backend adds one view on each
        // news_info_load.json request, so the detail must show views + 1.
        int views = Integer.parseInt(text(row(list, 3), R.id.recommend_jd_view));
        // Positions 1 and 2 (slider and activity row) are clicked first. The next started screen
        // is still expected to be the detail of row 3.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        tap(list, 3);
        NewsDetailActivity detail = next();
        View screen = detail.getWindow().getDecorView();
        // The title fills in only once the news_info_load reply has been handled.
        waitFor(() -> text(screen, R.id.news_detail_title).length() > 0);
        assertEquals("西双版纳泼水节盛大开幕", text(screen, R.id.news_detail_title));
        assertEquals("2016-04-13 10:00:00", text(screen, R.id.news_detail_date));
        assertEquals(String.valueOf(views + 1), text(screen, R.id.news_detail_view));
        // The comment count in the header must match the two rows the comment list loads below.
        assertEquals("2", text(screen, R.id.news_detail_comment));
        // Unlike a slide, a news row loads its body as HTML data, and that HTML carries the image
        // paths.
        String html = shadowOf((WebView) detail.findViewById(R.id.news_detail_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("upload/sunset.png"));
        ListView comments = (ListView) detail.findViewById(R.id.news_detail_comment_list);
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("旅行者", text(row(comments, 0), R.id.news_detail_comment_user));
    }

    @Test
    public void categoryButtonOpensTheColumnWhichRefreshesLoadsMoreAndOpensDetails() throws Exception {
        openFeed();
        row(list, 3).findViewById(R.id.recommend_jd_category_btn).performClick();
        RecommendColumnActivity column = next();
        assertEquals("焦点", text(column.getWindow().getDecorView(), R.id.recommend_column_title));
        XListView columnList = (XListView) column.findViewById(R.id.recommend_column_list);
        // Five rows: header, three news items of the 焦点 category, and the footer.
        waitFor(() -> columnList.getAdapter().getCount() == 5);
        // In the column's rows, the category field shows the date part of the item's time, not the
        // category name.
        assertEquals("2016-04-13", text(row(columnList, 1), R.id.recommend_jd_category));
        assertEquals("西双版纳泼水节盛大开幕", text(row(columnList, 1), R.id.recommend_jd_title));

        pullDown(columnList);
        assertEquals("正在刷新...", state(columnList, true).getText().toString());
        waitFor(() -> state(columnList, true).getText().toString().equals("下拉刷新"));
        tapFooter(columnList);
        // The footer switches to 正在加载... straight after the tap and returns to 加载更多. The count
        // stays 5 because this column has no second page.
        assertEquals("正在加载...", state(columnList, false).getText().toString());
        waitFor(() -> state(columnList, false).getText().toString().equals("加载更多"));
        assertEquals(5, columnList.getAdapter().getCount());

        tap(columnList, 2);
        NewsDetailActivity detail = next();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.news_detail_title).equals("玉龙雪山景区实行限流"));
        // With the backend stopped, a load more fails. The footer must still return to 加载更多
        // instead of staying in its loading state.
        backend.stop();
        tapFooter(columnList);
        waitFor(() -> state(columnList, false).getText().toString().equals("加载更多"));
    }

    @Test
    public void otherRowsOpenTheColumnOfTheirOwnCategory() throws Exception {
        openFeed();
        // Row 6 is a 攻略 row. The backend's news.json filter matches categories that contain the
        // requested type, so every column row shown is a 攻略 item.
        row(list, 6).findViewById(R.id.recommend_xc_category_btn).performClick();
        RecommendColumnActivity column = next();
        assertEquals("攻略", text(column.getWindow().getDecorView(), R.id.recommend_column_title));
        XListView columnList = (XListView) column.findViewById(R.id.recommend_column_list);
        waitFor(() -> columnList.getAdapter().getCount() == 5);
        for (int i = 1; i <= 3; i++) {
            assertTrue(text(row(columnList, i), R.id.recommend_xc_title).startsWith("攻略"));
        }
        // The list is still the main feed, and row 7, of the 资讯 category, opens a column for its
        // own category.
        row(list, 7).findViewById(R.id.recommend_xc_category_btn).performClick();
        assertEquals("资讯", text(next().getWindow().getDecorView(), R.id.recommend_column_title));
    }

    @Test
    public void loadingMoreBeforeTheFirstReplyShowsRows() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        list = (XListView) main.findViewById(R.id.xListView);
        // Tapping the footer before the first reply arrives still has to end with rows. More than
        // 4 means more than the header, slider, activity row and footer.
        tapFooter(list);
        waitFor(() -> list.getAdapter().getCount() > 4 && state(list, false).getText().toString().equals("加载更多"));
    }

    @Test
    public void aRestoredFeedLeftBeforeItsFirstLayoutStops() throws Exception {
        // The restored activity is stopped before its first layout. The test passes as long as no
        // exception is thrown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).create(state).start().stop();
    }
}
