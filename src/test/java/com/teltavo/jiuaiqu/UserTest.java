/*
 * Robolectric tests of the user tab and the screens behind it: login, registration with a validate
 * code, favourites, comments, settings and orders. The login state is checked in the default
 * shared preferences under userInfo_isLogin and userInfo_name. The inherited backend is asked for
 * the code it generated and for the URLs it received. Most tests call the inherited login() first
 * and take each started screen with next() or from the application's queue of started intents.
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.ui.MainActivity;
import com.teltavo.jiuaiqu.ui.NewsDetailActivity;
import com.teltavo.jiuaiqu.ui.UserCommentsActivity;
import com.teltavo.jiuaiqu.ui.UserFavoriteActivity;
import com.teltavo.jiuaiqu.ui.UserLoginActivity;
import com.teltavo.jiuaiqu.ui.UserOrderActivity;
import com.teltavo.jiuaiqu.ui.UserRegisterActivity;
import com.teltavo.jiuaiqu.ui.UserSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UserTest extends AppTest {
    /**
     * Eleven digits with 3 as the second digit, so it passes Utils.validatePhoneNum.
     */
    private static final String PHONE = "13912345678";
    private MainActivity main;

    /**
     * The same store the app writes its login state to, as the assertions on userInfo_isLogin and
     * userInfo_name show.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private GridView openUserTab() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> main.findViewById(R.id.user_grid_view) != null
                && ((GridView) main.findViewById(R.id.user_grid_view)).getChildCount() == 6);
        return (GridView) main.findViewById(R.id.user_grid_view);
    }

    private static Intent tapCell(GridView grid, int cell) {
        grid.getChildAt(cell).performClick();
        // getNextStartedActivity takes the oldest queued intent off Robolectric's queue, so each
        // call returns the intent this click started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void userTabOffersLoginAndPagesThenShowsTheLoggedInUser() throws Exception {
        GridView grid = openUserTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_login_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_name_text).getVisibility());
        // While logged out, cells 0, 1, 2 and 5 lead to login, cell 3 opens a page given by its
        // url extra, and cell 4 opens the about page in the detail screen.
        for (int cell : new int[]{0, 1, 2, 5}) {
            assertEquals(UserLoginActivity.class.getName(), tapCell(grid, cell).getComponent().getClassName());
        }
        assertEquals("connect.html", tapCell(grid, 3).getStringExtra("url"));
        grid.getChildAt(4).performClick();
        NewsDetailActivity about = next();
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.news_detail_header_title));
        assertEquals("http://test.newsportal.example/phone/about.html",
                shadowOf((WebView) about.findViewById(R.id.news_detail_content)).getLastLoadedUrl());

        // A new MainActivity is built after login, so the user tab is created again and shows the
        // logged-in user.
        login();
        grid = openUserTab();
        assertEquals(View.GONE, main.findViewById(R.id.user_login_btn).getVisibility());
        assertEquals(USER, text(main.getWindow().getDecorView(), R.id.user_name_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_header).getVisibility());
        assertEquals(UserFavoriteActivity.class.getName(), tapCell(grid, 0).getComponent().getClassName());
    }

    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUserAndRemembersThePassword() throws Exception {
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        type(login, R.id.user_login_user_name, USER);
        type(login, R.id.user_login_password, "654321");
        click(login, R.id.user_login_session_btn);
        // A refused login has no state to wait for, so the test pauses and then checks that the
        // screen is still open.
        pause(1000);
        assertFalse(login.isFinishing());
        type(login, R.id.user_login_password, PASSWORD);
        click(login, R.id.user_login_session_btn);
        waitFor(login::isFinishing);
        assertTrue(prefs().getBoolean("userInfo_isLogin", false));
        assertEquals(USER, prefs().getString("userInfo_name", null));
        // requested() records only the path and query of each request, so this checks that the
        // password is not sent in the query string.
        assertFalse(backend.requested().toString().contains("userLoginPassword"));

        // Only the login flag is cleared. The name and remembered password stay stored, so the
        // next login screen is prefilled and its checkbox is set.
        prefs().edit().putBoolean("userInfo_isLogin", false).commit();
        UserLoginActivity again = Robolectric.setupActivity(UserLoginActivity.class);
        assertEquals(USER, text(again.getWindow().getDecorView(), R.id.user_login_user_name));
        assertEquals(PASSWORD, text(again.getWindow().getDecorView(), R.id.user_login_password));
        assertTrue(((CheckBox) again.findViewById(R.id.user_login_remember_password)).isChecked());
        click(again, R.id.user_login_register_btn);
        assertTrue(next() instanceof UserRegisterActivity);
        again.findViewById(R.id.user_login_back_btn).performClick();
        assertTrue(again.isFinishing());
    }

    /** Asks for a validate code for PHONE and waits until the app holds it. */
    private void askForCode(UserRegisterActivity register) throws Exception {
        type(register, R.id.user_register_phone, PHONE);
        click(register, R.id.user_register_get_validate_code_btn);
        View button = register.findViewById(R.id.user_register_get_validate_code_btn);
        // The code counts as sent only when the backend holds one for PHONE and the button is
        // disabled, showing its 60秒后重新发送 countdown text.
        waitFor(() -> backend.codeFor(PHONE) != null && !button.isEnabled()
                && text(register.getWindow().getDecorView(), R.id.user_register_get_validate_code_btn).equals("60秒后重新发送"));
        pause(1000);
        // The code is read from the backend, where a user would read it from the SMS.
        type(register, R.id.user_register_validate_code, backend.codeFor(PHONE));
        type(register, R.id.user_register_email, "new@mail.example");
        type(register, R.id.user_register_password, "abc123");
        type(register, R.id.user_register_confirm, "abc123");
    }

    @Test
    public void registerSendsACodeToAValidPhoneShowsTheAgreementAndRegisters() throws Exception {
        UserRegisterActivity register = Robolectric.setupActivity(UserRegisterActivity.class);
        // Seven digits fail the phone check, so no code is requested and the button stays enabled.
        type(register, R.id.user_register_phone, "1391234");
        click(register, R.id.user_register_get_validate_code_btn);
        pause(1000);
        assertTrue(register.findViewById(R.id.user_register_get_validate_code_btn).isEnabled());

        askForCode(register);
        click(register, R.id.user_register_user_agreements_btn);
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("privacy.html", agreement.getStringExtra("url"));
        click(register, R.id.user_register_btn);
        waitFor(register::isFinishing);
        assertTrue(prefs().getBoolean("userInfo_isLogin", false));
        // The stored name is the phone, because registration uses the phone as the login name.
        assertEquals(PHONE, prefs().getString("userInfo_name", null));
        assertFalse(backend.requested().toString().contains("userLoginPassword"));
    }

    @Test
    public void theValidateCodeReachesThePhoneOnly() throws Exception {
        List<Bundle> replies = new ArrayList<>();
        // A raw handler under CALLBACK_USER_REGISTER receives the sendValidateCode reply without
        // any screen being involved.
        ProtocolManager.getInstance().registerCallback("CALLBACK_USER_REGISTER", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(((Bundle) msg.obj).getBundle("resultData"));
            }
        });
        ProtocolManager.getInstance().sendValidateCode(PHONE);
        waitFor(() -> !replies.isEmpty());
        assertTrue(replies.get(0).getBoolean("state"));
        // The reply's data is an empty string, while a code always has six digits, so the code
        // itself never reaches the app.
        assertNotEquals(backend.codeFor(PHONE), replies.get(0).getString("data"));
    }

    @Test
    public void registerRefusesABadPhoneAWrongCodeNoEmailOrUnequalPasswords() throws Exception {
        UserRegisterActivity register = Robolectric.setupActivity(UserRegisterActivity.class);
        askForCode(register);
        String code = backend.codeFor(PHONE);
        // Each row breaks one field of a valid set: a ten-digit phone, a wrong code, an empty
        // email, or a confirmation that differs. The wrong code switches to 111111 when the real
        // one is 000000, so it always differs.
        String[][] refused = {
                {"1391234567", code, "new@mail.example", "abc123"},
                {PHONE, code.equals("000000") ? "111111" : "000000", "new@mail.example", "abc123"},
                {PHONE, code, "", "abc123"},
                {PHONE, code, "new@mail.example", "abc124"}};
        for (String[] input : refused) {
            type(register, R.id.user_register_phone, input[0]);
            type(register, R.id.user_register_validate_code, input[1]);
            type(register, R.id.user_register_email, input[2]);
            // Only the confirmation is retyped. The password keeps the abc123 typed in askForCode,
            // so the fourth row differs in its last digit only.
            type(register, R.id.user_register_confirm, input[3]);
            click(register, R.id.user_register_btn);
            pause(1000);
            // Every row sets all four fields, so one row's bad value does not carry over into the
            // next check.
            assertFalse(register.isFinishing());
        }
    }

    @Test
    public void favoritesListTheUsersFavoritesAndOpenThem() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("source", "RecommendFragment").putExtra("id", "104").putExtra("title", "攻略：三天玩转西双版纳");
        Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        click(detail, R.id.news_detail_favorite_btn);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        UserFavoriteActivity favorites = Robolectric.setupActivity(UserFavoriteActivity.class);
        ListView list = (ListView) favorites.findViewById(R.id.user_favorite_list);
        // One row: the favourite just saved is the only one this user has.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("攻略：三天玩转西双版纳", text(list.getAdapter().getView(0, null, list), R.id.user_favorite_title));
        tap(list, 0);
        NewsDetailActivity opened = next();
        // A favourite opens the news page by URL with its id, as a slide does.
        assertEquals("http://test.newsportal.example/phone/newsInfo.service?id=104",
                shadowOf((WebView) opened.findViewById(R.id.news_detail_content)).getLastLoadedUrl());
        favorites.findViewById(R.id.user_favorite_back_btn).performClick();
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void commentsListTheUsersCommentsAndOpenTheirItems() throws Exception {
        login();
        UserCommentsActivity comments = Robolectric.setupActivity(UserCommentsActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.user_comments_list);
        // The backend sorts a user's comments newest first, so row 0 is this user's latest
        // comment.
        waitFor(() -> list.getAdapter().getCount() == 4);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("西双版纳泼水节盛大开幕", text(first, R.id.user_comments_title));
        assertEquals("记得带防水袋装手机。", text(first, R.id.user_comments_content));
        tap(list, 0);
        NewsDetailActivity opened = next();
        assertEquals("西双版纳泼水节盛大开幕", text(opened.getWindow().getDecorView(), R.id.news_detail_title));
        comments.findViewById(R.id.user_comments_back_btn).performClick();
        assertTrue(comments.isFinishing());
    }

    @Test
    public void settingsShowTheStoredUserAndLogOut() throws Exception {
        login();
        UserSettingsActivity settings = Robolectric.setupActivity(UserSettingsActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.user_settings_list);
        // Positions 1 to 4 show login name, nickname, email and login name again. Position 0 is
        // not checked.
        String[] shown = {USER, "旅行者", "traveler@mail.example", USER};
        for (int i = 1; i <= 4; i++) {
            assertEquals(shown[i - 1], text(list.getAdapter().getView(i, null, list), R.id.user_settings_content));
        }
        click(settings, R.id.user_settings_logout_btn);
        // The default of true means a removed key would fail the assert, so logout has to store
        // false explicitly.
        assertFalse(prefs().getBoolean("userInfo_isLogin", true));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void orderCellOpensTheOrdersScreenForALoggedInUser() throws Exception {
        login();
        // Once logged in, cell 2 opens the orders screen instead of login.
        openUserTab().getChildAt(2).performClick();
        UserOrderActivity orders = next();
        assertEquals("我的订单", text(orders.getWindow().getDecorView(), R.id.simple_title));
        click(orders, R.id.simple_back_btn);
        assertTrue(orders.isFinishing());
    }
}
