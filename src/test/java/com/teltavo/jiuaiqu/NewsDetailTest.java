/*
 * Checks NewsDetailActivity's favorite and comment actions. Both refuse with a login toast until a
 * login succeeds; after that they send to the backend and show its reply. A successful comment
 * clears the box, while a failed send keeps the typed text. A login whose saved password was
 * removed from the default shared preferences counts as logged out.
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltavo.jiuaiqu.ui.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailTest extends AppTest {

    /** Opens a news item's detail as the Recommend feed does. */
    private NewsDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("source", "RecommendFragment").putExtra("id", "101").putExtra("title", "西双版纳泼水节盛大开幕");
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void favoriteAsksForLoginThenSavesAndShowsTheServerMessage() throws Exception {
        NewsDetailActivity detail = openDetail();
        click(detail, R.id.news_detail_favorite_btn);
        assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
        // The detail is not recreated after the login, so the next click has to read the login
        // state at click time.
        login();
        click(detail, R.id.news_detail_favorite_btn);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentAsksForLoginAndTextThenSavesAndClearsTheBox() throws Exception {
        NewsDetailActivity detail = openDetail();
        type(detail, R.id.news_detail_comment_text, "真热闹");
        click(detail, R.id.news_detail_comment_btn);
        assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
        login();
        type(detail, R.id.news_detail_comment_text, "");
        click(detail, R.id.news_detail_comment_btn);
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.news_detail_comment_text, "真热闹");
        click(detail, R.id.news_detail_comment_btn);
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.news_detail_comment_text));
        // Stopping the backend makes the next send fail; the failure toast must show and the text
        // must stay for another try.
        backend.stop();
        type(detail, R.id.news_detail_comment_text, "记得带伞");
        click(detail, R.id.news_detail_comment_btn);
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("记得带伞", text(detail.getWindow().getDecorView(), R.id.news_detail_comment_text));
    }

    @Test
    public void aLoginWithoutItsPasswordKeptDoesNotCountAsLoggedIn() throws Exception {
        login();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only the stored password key is removed and the other saved login fields stay, yet the
        // detail must still treat the user as logged out.
        prefs.edit().remove("userInfo_password").commit();
        NewsDetailActivity detail = openDetail();
        click(detail, R.id.news_detail_favorite_btn);
        assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
    }
}
