/*
 * Shows the recommend tab: a list whose first row is an image carousel, whose second row is a
 * hidden placeholder, and whose other rows are news items in one of three layouts, picked by each
 * item's first category name. Loading is chained: a carousel request goes out first, and only its
 * successful reply stores the carousel rows and asks for recommend page `page`, ten rows a page.
 * ProtocolHandler receives both replies, fills headListData and newsListData, redraws the adapter
 * and ends the pull indicators. Pull-down starts again at page 1 through the carousel, while
 * pull-up asks for the next recommend page directly.
 */
package com.teltavo.jiuaiqu.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.ui.ex.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecommendFragment extends Fragment implements BaseSliderView.OnSliderClickListener,
						ViewPagerEx.OnPageChangeListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
    private ProtocolManager mProtocolManager;
    /**
     * Kept as a field so that each onStart registers the same handler, which holds the fragment
     * only weakly.
     */
    private ProtocolHandler mProtocolHandler;
    
    @ViewInject(R.id.xListView) 
    private XListView mListView;
    private RecommendListAdapter mAdapter;

    /**
     * Set by the adapter when it builds the carousel row, so it stays null until that row has been
     * drawn; onStart and onStop use it to start and stop auto-cycling.
     */
    private SliderLayout mSlider;   
    
    private BitmapUtils mBitmapUtils;
    
    /**
     * Last recommend page asked for, counting from 1. onLoadMore raises it before asking, and a
     * failed reply lowers it again, so it tracks the last page that loaded.
     */
    private int page=1;
    
    private ArrayList<Bundle> headListData;	//存放轮播数据
    private ArrayList<Bundle> newsListData;	//存放推荐信息数据
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProtocolManager  =  ProtocolManager.getInstance();            
        mProtocolHandler = new ProtocolHandler(this);
        // The first request is sent before any view exists; the recommend page is asked for only
        // after the carousel reply arrives.
        mProtocolManager.getNewsMainCarousel();
      
        /** 实例化  **/
        mBitmapUtils = new BitmapUtils(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_tab_recommend, container, false);
    	ViewUtils.inject(this,view);
        
        // Turns on the pull-up footer so that onLoadMore can fire; onRefresh and onLoadMore reach
        // this fragment through setXListViewListener.
        mListView.setPullLoadEnable(true);
        // The adapter can be attached before any data arrives, because getCount falls back to the
        // two fixed rows.
        mAdapter=new RecommendListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        return view;
    }

	/**
	 * Called after a recommend reply, or a failed carousel or recommend request. It ends both the
	 * pull-down and pull-up indicators, since either one may have started the request.
	 */
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }  
	
    @Override
    public void onStart() {
        // Paired with removeCallback in onStop, so the handler is registered under CALLBACK_HOME
        // only while the fragment is started.
        mProtocolManager.registerCallback(Constants.CALLBACK_HOME, mProtocolHandler);
        // Restarts the cycling that onStop stopped, while the slider is still on screen.
        if (mSlider != null && mSlider.getWindowToken() != null) {
        	mSlider.startAutoCycle();
        }
        super.onStart();
    }
       
    @Override
    public void onStop() {
    	if (mSlider != null) {
    		// Auto-cycling is stopped whenever the fragment stops and restarted in onStart.
    		mSlider.stopAutoCycle();
    	}
        mProtocolManager.removeCallback(Constants.CALLBACK_HOME);                
        super.onStop();
    }
    
    /** 幻灯片共接口 **/
    @Override
    public void onSliderClick(BaseSliderView slider) {
    	Intent intent=new Intent();
    	intent.putExtra("source", "RecommendFragment.Slider");
    	// Title and url come from the per-page Bundle that the adapter attaches to each carousel
    	// page.
    	intent.putExtra("title", slider.getBundle().getString("title"));
    	intent.putExtra("url", slider.getBundle().getString("url"));
    	intent.setClass(getActivity(), NewsDetailActivity.class);	    	
		startActivity(intent);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
	}	

	@Override
	public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
    
	/** 下拉刷新 **/
	@Override
	public void onRefresh() {
		// Resetting to 1 makes the recommend request chained after the carousel reply replace the
		// list instead of appending to it.
		page=1;
		mProtocolManager.getNewsMainCarousel();
	}
	
	/** 上拉加载 **/
	@Override
	public void onLoadMore() {
		// Raised before the request so that the reply is appended; e.g. from page 1 this asks for
		// page "2" with size "10", and a failed reply lowers it back to 1.
		page++;
		mProtocolManager.getNewsRecommend(String.valueOf(page), "10");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// The fixed rows before the first news row open nothing.
		if (position < 3 || newsListData == null) {
			return;
		}
		Intent intent=new Intent();
    	intent.putExtra("source", "RecommendFragment");
    	// Position 3 maps to newsListData index 0, e.g. position 5 opens the third news item.
    	intent.putExtra("id", newsListData.get(position-3).getString("id"));
    	intent.putExtra("title", newsListData.get(position-3).getString("title"));
    	intent.setClass(getActivity(), NewsDetailActivity.class);
    	getActivity().startActivity(intent);
	}
	
    private static class ProtocolHandler extends Handler {
    	/**
    	 * Weak, so a queued reply does not keep the fragment reachable after it has gone.
    	 */
    	WeakReference<RecommendFragment> mContext;
    	
    	public  ProtocolHandler(RecommendFragment context){
    		mContext = new WeakReference<RecommendFragment>(context);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {	
    		RecommendFragment fragment = mContext.get();
    		
    		// A reply carries extraData.requestCmd, naming the request it answers, and resultData
    		// with state, message and rows.
    		Bundle result = (Bundle)msg.obj;
    		Bundle extraData = result.getBundle("extraData");
    		if (extraData != null) {
    			String requestCmd = extraData.getString("requestCmd");
    			if (requestCmd != null) {
    				if(requestCmd.equalsIgnoreCase(Constants.CMD_GET_NEWS_MAIN_CAROUSEL)){	//轮播接口返回
    					Bundle resultData = result.getBundle("resultData");
    					if (resultData != null) {
    	    				if(resultData.getBoolean("state")){
    	    					fragment.headListData=resultData.getParcelableArrayList("rows");	//取轮播数据 
    	    					// Chained only on success, using the current page, which is 1
    	    					// after onCreate or onRefresh, so the reply replaces the list.
    	    					fragment.mProtocolManager.getNewsRecommend(String.valueOf(fragment.page), "10");
    	    				}
    	    				else{
    	    					System.out.println("handleMessage message " + resultData.getString("message"));
    	    					// On a failed carousel reply no recommend request is sent, and the
    	    					// list keeps its current rows.
    	    					fragment.onLoad();
    	    				}
    					}    					        	                     
                    }
                    else if(requestCmd.equalsIgnoreCase(Constants.CMD_GET_NEWS_RECOMMEND)){	//推荐接口返回
                    	Bundle resultData = result.getBundle("resultData");
    					if (resultData != null) {
    	    				if(resultData.getBoolean("state")){
    	    					// Page 1, or any page while no list has come yet, replaces the whole
    	    					// list. Any later page is appended, e.g. page 2 adds up to 10 more rows
    	    					// after the first 10.
    	    					if(fragment.page==1 || fragment.newsListData==null){
    	    						fragment.newsListData=resultData.getParcelableArrayList("rows");	//取推荐信息数据 
    	    					}
    	    					else{
    	    						// Appending keeps earlier pages, e.g. a second page of 10
    	    						// turns 10 rows into 20.
    	    						fragment.newsListData.addAll(resultData.getParcelableArrayList("rows"));
    	    					}
    	    					// The list is redrawn only when state is true. A reply with state
    	    					// false logs the message, steps back the page it asked for and stops
    	    					// the indicators.
    	    					fragment.mAdapter.notifyDataSetChanged();
    	    					fragment.onLoad();
    	    				}
    	    				else{
    	    					System.out.println("handleMessage message " + resultData.getString("message"));
    	    					// E.g. a failed page 3 sets page back to 2, so the next pull-up
    	    					// asks for 3 again; page 1 is never lowered.
    	    					if(fragment.page>1){
    	    						fragment.page--;
    	    					}
    	    					fragment.onLoad();
    	    				}
    					}
                    }            							                
    			}
    		}
    	}
    }
    
    /**
     * Not static, so it reads the fragment's headListData, newsListData and mBitmapUtils directly;
     * mFragment is used for the activity, the slider listener and the mSlider field.
     */
    private class RecommendListAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	private RecommendFragment mFragment;
    	
    	public RecommendListAdapter(RecommendFragment fragment){
    		mFragment=fragment;
    		mInflater = LayoutInflater.from(mFragment.getActivity());
    	}
       
		@Override
		public int getCount() {
			// Two fixed rows plus one per news item, e.g. 10 items give 12 rows; with no data only
			// the carousel row and the hidden row are shown.
			return newsListData!=null?newsListData.size()+2:2;
		}
		
		//总共有5种样式的行
		@Override
        public int getViewTypeCount() {
                // Must cover the types 0 to 4 that getItemViewType returns, because ListView hands
                // back only a convertView of the same type, which is what lets getView cast the
                // tag of a reused view to ViewHolder.
                return 5;
        }
		
		@Override
        public int getItemViewType(int position) {
			int type=0;			
            if(position==0){
            	type=0;	//幻灯片样式
            }
            else if(position==1){
            	type=1;	//推送活动样式
            }
            else if(newsListData!=null){
	            // News rows start at position 2, so position 2 reads item 0, and only the first
	            // category decides the layout.
	            ArrayList<Bundle> categories=newsListData.get(position-2).getParcelableArrayList("categorys");	//取推荐信息分类
	            String category=categories.get(0).getString("name");
	            // A substring match, so any category name containing news_jd gets the focus
	            // layout, and news_jd is checked before news_yt.
	            if(category.contains("news_jd")){	//焦点样式
	            	type=2;
	            }
	            else if(category.contains("news_yt")){	//云图样式
	            	type=3;
	            }
	            else{	//现场(或攻略、或资讯)样式
	            	type=4;
	            }
            }
            else{
            	type=4;
            }
            return type;            
        }
		
        @Override
        public Object getItem(int position) {
			// Rows carry no item object; callers read newsListData by position instead.
			return position;
		}

		public long getItemId(int position) {
            return position;
        }
        
        /**
         * A single holder class serves every layout, and each layout fills only the fields its
         * views have, leaving the others null.
         */
        private class ViewHolder{
        	//轮播样式
    		SliderLayout slider;
    		//焦点样式
        	Button categoryBtn;
        	ImageView categoryIcon;
        	TextView categoryText;
        	ImageView thumbImage;
        	TextView titleText;
        	TextView subTitleText;
    		TextView timeText;
    		TextView viewText;
    		TextView commentText;
    		//云图样式
    		ImageView[] image=new ImageView[3];
        }
        
		public View getView(int position, View convertView, ViewGroup parent) {			
			View view=convertView;
			// getItemViewType always returns 0 at position 0, so this branch is taken for position
			// 0 alone.
			if((position==0)&&(getItemViewType(position)==0)){	//幻灯片样式
				if (convertView == null) {
					view=mInflater.inflate(R.layout.list_item_recommend_slider, null);
					
					ViewHolder viewHolder=new ViewHolder();
	                viewHolder.slider = (SliderLayout) view.findViewById(R.id.slider);
	                
	                // On first inflate, pages are built only if the carousel data has already
	                // arrived.
	                if(headListData!=null){
	                	for(int i=0;i<headListData.size();i++){
		                	Bundle bundle=headListData.get(i);
		                	TextSliderView sliderView=new TextSliderView(mFragment.getActivity());
		                	sliderView.description(bundle.getString("title"))
							   	   .descriptionExtra(bundle.getString("exadd"))
			                       .image("http://test.newsapp.example/admin/"+bundle.getString("thumb"))
							       .setScaleType(BaseSliderView.ScaleType.Fit)
							       .setOnSliderClickListener(mFragment);
		                	// Each page gets its own Bundle holding only title and url, which
		                	// onSliderClick reads back.
		                	sliderView.bundle(new Bundle()); 
		                	sliderView.getBundle().putString("title", bundle.getString("title"));
		                	sliderView.getBundle().putString("url", bundle.getString("url"));
		                	viewHolder.slider.addSlider(sliderView);
		                }
	                }			                			               
	                viewHolder.slider.setPresetTransformer(SliderLayout.Transformer.Default);
					viewHolder.slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
					viewHolder.slider.setCustomAnimation(new DescriptionAnimation());
					// Auto-cycle delay of 6000 ms between pages.
					viewHolder.slider.setDuration(6000);
					viewHolder.slider.addOnPageChangeListener(mFragment);
					// Hands this slider to onStart and onStop.
					mFragment.mSlider=viewHolder.slider;
					view.setTag(viewHolder);
				}
				else{
					ViewHolder viewHolder=(ViewHolder)convertView.getTag();
					// A reused carousel row is filled only while it has no pages, e.g. when it was
					// first drawn before the carousel reply came; once it holds pages, later
					// carousel data does not change them.
					if((viewHolder.slider.getSliderCount()==0)&&(headListData!=null)){
						for(int i=0;i<headListData.size();i++){
		                	Bundle bundle=headListData.get(i);
		                	TextSliderView sliderView=new TextSliderView(mFragment.getActivity());
		                	sliderView.description(bundle.getString("title"))
							   	   .descriptionExtra(bundle.getString("exadd"))
			                       .image("http://test.newsapp.example/admin/"+bundle.getString("thumb"))
							       .setScaleType(BaseSliderView.ScaleType.Fit)
							       .setOnSliderClickListener(mFragment);
		                	sliderView.bundle(new Bundle()); 
		                	sliderView.getBundle().putString("title", bundle.getString("title"));
		                	sliderView.getBundle().putString("url", bundle.getString("url"));
		                	viewHolder.slider.addSlider(sliderView);
		                }
					}
				}			
			}
			else if((position==1)&&(getItemViewType(position)==1)){	//推送活动样式
				if (convertView == null) {
					view=mInflater.inflate(R.layout.list_item_recommend_action, null);
					// The action row is inflated hidden and is never bound; a reused one is
					// returned as it is.
					view.setVisibility(View.GONE);
				}
			}
			else if(getItemViewType(position)==2){	//焦点样式
				ViewHolder viewHolder;
				if (convertView == null) {
					view = mInflater.inflate(R.layout.list_item_recommend_jd, null);

					viewHolder=new ViewHolder();
					viewHolder.categoryIcon = (ImageView)view.findViewById(R.id.recommend_jd_category_icon);
					viewHolder.categoryText = (TextView)view.findViewById(R.id.recommend_jd_category);
					viewHolder.categoryBtn = (Button)view.findViewById(R.id.recommend_jd_category_btn);
					// getCompoundDrawables returns left, top, right and bottom, and
					// setCompoundDrawables draws each one at its own bounds, so this sizes the
					// right-hand drawable to 40 by 40 pixels.
					Drawable[] drawables=viewHolder.categoryBtn.getCompoundDrawables();
					drawables[2].setBounds(0, 0, 40, 40);
					viewHolder.categoryBtn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.thumbImage = (ImageView)view.findViewById(R.id.recommend_jd_thumb);
					viewHolder.titleText = (TextView)view.findViewById(R.id.recommend_jd_title);
					viewHolder.subTitleText = (TextView)view.findViewById(R.id.recommend_jd_sub_title);
					viewHolder.timeText=(TextView)view.findViewById(R.id.recommend_jd_time);
					drawables=viewHolder.timeText.getCompoundDrawables();
					// Index 0 is the left drawable, so the time icon is set to 35 by 35 pixels and
					// the view-count icon to 40 by 40.
					drawables[0].setBounds(0, 0, 35, 35);
					viewHolder.timeText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.viewText=(TextView)view.findViewById(R.id.recommend_jd_view);
					drawables=viewHolder.viewText.getCompoundDrawables();
					drawables[0].setBounds(0, 0, 40, 40);
					viewHolder.viewText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.commentText=(TextView)view.findViewById(R.id.recommend_jd_comment);
					drawables=viewHolder.commentText.getCompoundDrawables();
					drawables[0].setBounds(0, 0, 35, 35);
					viewHolder.commentText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					view.setTag(viewHolder);
				}
				else{
					viewHolder=(ViewHolder)convertView.getTag();
				}
				
				// Bound on every call, for new and reused views alike, so a recycled row always
				// shows item position-2.
				if(newsListData!=null){
					Bundle bundle=newsListData.get(position-2);
					viewHolder.categoryIcon.setImageResource(R.drawable.title_icon_focus);
					viewHolder.categoryText.setText("焦点");
					// The listener is set again on each bind because the holder's button is shared
					// with whatever item the row showed before.
					viewHolder.categoryBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("category","news_jd");
							intent.setClass(getActivity(), RecommendColumnActivity.class);
							getActivity().startActivity(intent);
						}						
					});					
	                // The thumb path is appended to the server's admin address, and BitmapUtils
	                // loads the image into the view.
	                mBitmapUtils.display(viewHolder.thumbImage,"http://test.newsapp.example/admin/"+bundle.getString("thumb"));
	                viewHolder.titleText.setText(bundle.getString("title"));
					viewHolder.subTitleText.setText(bundle.getString("subTitle"));
					viewHolder.timeText.setText(bundle.getString("modifyTime"));
					viewHolder.viewText.setText(String.valueOf(bundle.getInt("clickrate")));
					viewHolder.commentText.setText(String.valueOf(bundle.getInt("common")));
				}
			}
			else if(getItemViewType(position)==3){	//云图样式
				ViewHolder viewHolder;
				if (convertView == null) {
					view = mInflater.inflate(R.layout.list_item_recommend_yt, null);
					
					viewHolder=new ViewHolder();
					viewHolder.categoryIcon = (ImageView)view.findViewById(R.id.recommend_yt_category_icon);
					viewHolder.categoryText = (TextView)view.findViewById(R.id.recommend_yt_category);
					viewHolder.categoryBtn = (Button)view.findViewById(R.id.recommend_yt_category_btn);
					Drawable[] drawables=viewHolder.categoryBtn.getCompoundDrawables();
					drawables[2].setBounds(0, 0, 40, 40);
					viewHolder.categoryBtn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.image[0] = (ImageView)view.findViewById(R.id.recommend_yt_image1);
					viewHolder.image[1] = (ImageView)view.findViewById(R.id.recommend_yt_image2);
					viewHolder.image[2] = (ImageView)view.findViewById(R.id.recommend_yt_image3);
					viewHolder.titleText = (TextView)view.findViewById(R.id.recommend_yt_title);
					view.setTag(viewHolder);
				}
				else{
					viewHolder=(ViewHolder)convertView.getTag();
				}
				
				if(newsListData!=null){
					Bundle bundle=newsListData.get(position-2);
					viewHolder.categoryIcon.setImageResource(R.drawable.title_icon_photo);
					viewHolder.categoryText.setText("云图");
					viewHolder.categoryBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("category","news_yt");
							intent.setClass(getActivity(), RecommendColumnActivity.class);
							getActivity().startActivity(intent);
						}						
					});					
					ArrayList<Bundle> images=bundle.getParcelableArrayList("images");
					for(int i=0;i<3;i++){
						// All three are cleared first, so a recycled row that now has fewer images
						// shows none of the old ones.
						viewHolder.image[i].setImageBitmap(null);
					}
					// At most three images are shown, e.g. 2 images fill image[0] and image[1] and
					// leave image[2] blank.
					for(int i=0;i<(images.size()<3?images.size():3);i++){
						Bundle image=images.get(i);
						 mBitmapUtils.display(viewHolder.image[i],"http://test.newsapp.example/admin/"+image.getString("thumb"));
					}
					viewHolder.titleText.setText(bundle.getString("title"));	
				}				
			}
			else if(getItemViewType(position)==4){	//现场(或攻略、或资讯)样式
				ViewHolder viewHolder;
				if (convertView == null) {
					view = mInflater.inflate(R.layout.list_item_recommend_xc, null);
					
					viewHolder=new ViewHolder();
					viewHolder.categoryIcon = (ImageView)view.findViewById(R.id.recommend_xc_category_icon);
					viewHolder.categoryText = (TextView)view.findViewById(R.id.recommend_xc_category);
					viewHolder.categoryBtn = (Button)view.findViewById(R.id.recommend_xc_category_btn);
					Drawable[] drawables=viewHolder.categoryBtn.getCompoundDrawables();
					drawables[2].setBounds(0, 0, 40, 40);
					viewHolder.categoryBtn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.thumbImage = (ImageView)view.findViewById(R.id.recommend_xc_thumb);
					viewHolder.titleText = (TextView)view.findViewById(R.id.recommend_xc_title);
					viewHolder.timeText=(TextView)view.findViewById(R.id.recommend_xc_time);
					drawables=viewHolder.timeText.getCompoundDrawables();
					drawables[0].setBounds(0, 0, 35, 35);
					viewHolder.timeText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.viewText=(TextView)view.findViewById(R.id.recommend_xc_view);
					drawables=viewHolder.viewText.getCompoundDrawables();
					drawables[0].setBounds(0, 0, 40, 40);
					viewHolder.viewText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					viewHolder.commentText=(TextView)view.findViewById(R.id.recommend_xc_comment);
					drawables=viewHolder.commentText.getCompoundDrawables();
					drawables[0].setBounds(0, 0, 35, 35);
					viewHolder.commentText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
					view.setTag(viewHolder);
				}
				else{
					viewHolder=(ViewHolder)convertView.getTag();
				}
				
				if(newsListData!=null){
					Bundle bundle=newsListData.get(position-2);
					
					//取推荐信息分类
					ArrayList<Bundle> categories=bundle.getParcelableArrayList("categorys");
					// The label defaults to 资讯 with the focus icon; a name containing news_xc,
					// checked first, or news_gl gets its own label and icon.
					String categoryText="资讯";
					String category=categories.get(0).getString("name");
					if(category.contains("news_xc")){
						categoryText="现场";
						viewHolder.categoryIcon.setImageResource(R.drawable.title_icon_spot);
					}
					else if(category.contains("news_gl")){
						categoryText="攻略";
						viewHolder.categoryIcon.setImageResource(R.drawable.title_icon_compass);
					}
					else{
						viewHolder.categoryIcon.setImageResource(R.drawable.title_icon_focus);
					}
					viewHolder.categoryText.setText(categoryText);
					viewHolder.categoryBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							// Passes the item's full category name, while the other two layouts
							// pass fixed names.
							intent.putExtra("category",category);
							intent.setClass(getActivity(), RecommendColumnActivity.class);
							getActivity().startActivity(intent);
						}						
					});
					
	                mBitmapUtils.display(viewHolder.thumbImage,"http://test.newsapp.example/admin/"+bundle.getString("thumb"));
	                viewHolder.titleText.setText(bundle.getString("title"));
					viewHolder.timeText.setText(bundle.getString("modifyTime"));
					viewHolder.viewText.setText(String.valueOf(bundle.getInt("clickrate")));
					viewHolder.commentText.setText(String.valueOf(bundle.getInt("common")));
				}
			}
        	return view;
        }                       
    }
}
