/*
 * Shows the road tab layout and opens RoadSurfaceActivity when road_food_btn is tapped.
 */
package com.teltavo.jiuaiqu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;

public class RoadFragment extends Fragment {
	        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_road, container, false);
        ViewUtils.inject(this,view);
        return view;
    }
    
    /**
     * Bound to road_food_btn by the ViewUtils.inject call in onCreateView; no click reaches this
     * method before that call.
     */
    @OnClick(R.id.road_food_btn)
    public void roadFoodBtnClick(View v) {
    	Intent intent=new Intent();
    	intent.setClass(RoadFragment.this.getActivity(), RoadSurfaceActivity.class);	    	
    	RoadFragment.this.startActivity(intent);
    }
}
