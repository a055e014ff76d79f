// Stand-in for the app's copy of the daimajia slider library (its modified copy can't be had):
// a slide showing its image with the description and its extra line at the bottom.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout view = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        view.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setBackgroundColor(0x77000000);
        texts.setPadding(16, 8, 16, 8);
        for (String text : new String[]{mDescription, mDescriptionExtra}) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            texts.addView(textView);
        }
        view.addView(texts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindEventAndShow(view, image);
        return view;
    }
}
