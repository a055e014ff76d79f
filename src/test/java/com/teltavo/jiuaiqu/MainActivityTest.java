/*
 * Checks the main tab host and the road screen. Selecting each tab must show its label and its
 * fragment in realtabcontent, in a mixed order that comes back to the first tab. The road tab's
 * food button must open RoadSurfaceActivity, whose back button finishes it.
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.teltavo.jiuaiqu.ui.DestinationFragment;
import com.teltavo.jiuaiqu.ui.MainActivity;
import com.teltavo.jiuaiqu.ui.RecommendFragment;
import com.teltavo.jiuaiqu.ui.RoadFragment;
import com.teltavo.jiuaiqu.ui.RoadSurfaceActivity;
import com.teltavo.jiuaiqu.ui.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsFourTabsAndSwitchesBetweenThem() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        String[] labels = {"推荐", "目的地", "路上", "我的"};
        Class<?>[] fragments = {RecommendFragment.class, DestinationFragment.class, RoadFragment.class, UserFragment.class};
        // The order 0, 3, 2, 1, 0 jumps in both directions and comes back to the first tab, so
        // showing a fragment again after it was swapped out is checked too.
        for (int i : new int[]{0, 3, 2, 1, 0}) {
            // Robolectric's TabHost keeps the tabs without their views; a tap on one sets the current tab.
            tabHost.setCurrentTab(i);
            // A condition that is already true just idles the main looper once, so the tab host
            // can commit the fragment change.
            waitFor(() -> true);
            assertEquals(labels[i], shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorLabel());
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
            // isVisible needs the fragment to be added and not hidden, with its view attached to
            // the window, so a swapped-out fragment fails here.
            assertTrue(fragments[i].isInstance(shown) && shown.isVisible());
        }
    }

    @Test
    public void roadTabFoodButtonOpensTheRoadScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The road fragment's view exists only after the looper runs, so the test polls for the
        // button.
        waitFor(() -> activity.findViewById(R.id.road_food_btn) != null);
        click(activity, R.id.road_food_btn);
        RoadSurfaceActivity road = next();
        assertEquals("美食", text(road.getWindow().getDecorView(), R.id.simple_title));
        click(road, R.id.simple_back_btn);
        assertTrue(road.isFinishing());
    }
}
