// Stand-in for the app's copy of the daimajia slider library (its modified copy can't be had):
// a pager of slides that moves on by itself, with a page indicator.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;

/**
 * Fetches on a new daemon thread per request and returns nothing, whereas xUtils 2's send returns
 * an HttpHandler that can cancel the request; onLoading is never called here.
 */
public class SliderLayout extends RelativeLayout {

    /** Default is the pager's own sliding. */
    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    private final ViewPagerEx mPager;
    private final TextView mIndicator;
    private final Handler mHandler = new Handler();
    private long mDuration;
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (!mSliders.isEmpty()) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size());
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPagerEx(context);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mSliders.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mSliders.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        mIndicator.setVisibility(GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mPager.getAdapter().notifyDataSetChanged();
        showIndicator();
    }

    public int getSliderCount() {
        return mSliders.size();
    }

    /**
     * The argument is ignored, so slides move with the pager's plain sliding, whereas the library
     * applies the chosen page transformer.
     */
    public void setPresetTransformer(Transformer transformer) {
    }

    /**
     * The indicator here is a TextView of filled and hollow dots, rebuilt on each page change, not
     * the library's PagerIndicator view.
     */
    public void setPresetIndicator(PresetIndicators indicator) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setVisibility(VISIBLE);
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    /** Moves on to the next slide every duration milliseconds, until stopAutoCycle. */
    public void setDuration(long duration) {
        mDuration = duration;
        startAutoCycle();
    }

    public void startAutoCycle() {
        stopAutoCycle();
        mHandler.postDelayed(mCycle, mDuration);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public void stopAutoCycle() {
        mHandler.removeCallbacks(mCycle);
    }

    private void showIndicator() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mSliders.size(); i++) {
            dots.append(i == mPager.getCurrentItem() ? '●' : '○');
        }
        mIndicator.setText(dots);
    }
}
