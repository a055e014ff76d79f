/*
 * Shows one destination area as a title and swipeable tabs of its child columns; the area arrives
 * as the "area" Bundle in the starting intent. The tabs come from the area's "child" list,
 * skipping its first two entries. PagerSlidingTabStrip takes its labels from getPageTitle. Each
 * page is a DestinationListFragment built from the child's customMark and the child's index in the
 * full list.
 */
package com.teltavo.jiuaiqu.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;

import java.util.ArrayList;

@ContentView(R.layout.activity_destination_list)
public class DestinationListActivity extends FragmentActivity{

    @ViewInject(R.id.destination_list_pager) private ViewPager pager;
    @ViewInject(R.id.destination_list_tabs) private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.destination_list_title) private TextView titleText;
    private MyPagerAdapter adapter;

    private Bundle mAreaData;
    private ArrayList<Bundle> mSubColumnData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the pager, tabs and title are injected here and used below.
        ViewUtils.inject(this);

        mAreaData = getIntent().getBundleExtra("area");
        mSubColumnData = mAreaData.getParcelableArrayList("child");

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Converts 4dp to pixels for the current density, which gives 8px at density 2.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Must follow setAdapter, since the strip builds its tabs from the pager's adapter.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(Color.parseColor("#c22995"));

        titleText.setText(mAreaData.getString("name"));
    }

    @OnClick(R.id.destination_list_back_btn)
    public void backBtnClick(View v) {
        DestinationListActivity.this.finish();
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same offset of two as getItem, so tab 0 shows child[2]'s name.
            return mSubColumnData.get(position + 2).getString("name");
        }

        @Override
        public int getCount() {
            // 5 children give 3 pages.
            return mSubColumnData.size() - 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is the unshifted index into child, so page 0 passes 2.
            return DestinationListFragment.newInstance(mSubColumnData.get(position + 2).getString("customMark"),
                    position + 2);
        }

    }

}
