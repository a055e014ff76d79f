/*
 * Shows the shared simple layout with its title set to the orders label, plus a back button that
 * finishes the activity.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;

/**
 * Opened by the User tab's order cell: a header with its title and a back button.
 */
@ContentView(R.layout.activity_simple)
public class UserOrderActivity extends Activity {

    @ViewInject(R.id.simple_title)
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The title is set in code because activity_simple is also used by RoadSurfaceActivity,
        // which sets its own text.
        mTitleText.setText("我的订单");
    }

    @OnClick(R.id.simple_back_btn)
    public void backBtnClick(View view) {
        finish();
    }
}
