/*
 * Builds the main screen as a FragmentTabHost that swaps each tab's fragment into
 * R.id.realtabcontent, with four tabs in the order recommend, destination, road and user.
 */
package com.teltavo.jiuaiqu.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.teltavo.jiuaiqu.R;

/**
 * The launcher: four tabs, each holding one of the app's tab fragments.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // setup gives the host its fragment manager and container id, so it has to run before
        // addTab; tabs are indexed 0 to 3 in the order they are added.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("recommend").setIndicator("推荐"), RecommendFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("destination").setIndicator("目的地"), DestinationFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("road").setIndicator("路上"), RoadFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("user").setIndicator("我的"), UserFragment.class, null);
    }
}
