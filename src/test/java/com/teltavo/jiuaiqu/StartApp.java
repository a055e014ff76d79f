/*
 * Walks the four tabs of MainActivity, giving each three seconds to load, and prints each tab's
 * label followed by the visible non-empty texts of the tab content, depth first.
 */
package com.teltavo.jiuaiqu;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavo.jiuaiqu.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, not one of the tests: launches MainActivity under Robolectric
 * against the backend stand-in and prints what each tab shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        for (int i = 0; i < 4; i++) {
            tabHost.setCurrentTab(i);
            // A fixed pause with no condition, so replies that come later than this leave a tab
            // printed half loaded.
            pause(3000);
            // The label comes from the current tab spec's indicator, read through Robolectric
            // shadows.
            System.out.println("== " + shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorLabel());
            print(activity.findViewById(R.id.realtabcontent));
        }
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree, so hidden children are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
