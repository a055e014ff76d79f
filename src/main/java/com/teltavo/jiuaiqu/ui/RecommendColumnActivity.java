/*
 * Shows a paged list of news items for the category passed in the launching intent, and opens a
 * detail screen when a row is tapped. Requests go out through the shared ProtocolManager with a
 * page number and a page size of 10. Replies come back as Messages to ProtocolHandler, which
 * replaces or extends mListData and tells the adapter to redraw. The page field is the state that
 * the request methods and the handler share: onRefresh resets it, onLoadMore advances it, and a
 * failed reply steps it back. The adapter picks one of three row layouts from the category and
 * draws a date timeline in which a date header appears only when a row's date differs from the row
 * above.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.core.Utils;
import com.teltavo.jiuaiqu.ui.ex.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The layout named here is set, the annotated views are found and the click method is bound only
 * when ViewUtils.inject runs in onCreate, so the view fields are null before that call.
 */
@ContentView(R.layout.activity_recommend_column)
public class RecommendColumnActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.recommend_column_list)
	private XListView mListView;
	@ViewInject(R.id.recommend_column_title)
	private TextView mTitleText;

	/**
	 * Rows of the list, each a Bundle taken from a reply; null until the first successful reply,
	 * and the adapter treats null as an empty list.
	 */
	private ArrayList<Bundle> mListData;
	private ProtocolHandler mProtocolHandler;
	private ProtocolManager mProtocolManager;
	private RecommendColumnListAdapter mAdapter;
	/**
	 * Category extra from the intent; it picks the title, the request and the row layout, and it
	 * is not changed for the life of the activity.
	 */
	private String mCategory;
	private BitmapUtils mBitmapUtils;
	/**
	 * Number of the page last requested, starting at 1; the handler reads it to decide whether a
	 * reply replaces the list or extends it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mProtocolManager = ProtocolManager.getInstance();
		mProtocolHandler = new ProtocolHandler(this);
		mBitmapUtils = new BitmapUtils(this);
		mCategory = getIntent().getStringExtra("category");
		// The intent must carry a category extra, since contains is called on it directly. The
		// tests run in order, so a category holding more than one marker gets the first match.
		if (mCategory.contains("news_jd")){
			mTitleText.setText("焦点");
		} else if (mCategory.contains("news_yt")){
			mTitleText.setText("云图");
		} else if (mCategory.contains("news_xc")){
			mTitleText.setText("现场");
		} else if (mCategory.contains("news_gl")){
			mTitleText.setText("攻略");
		} else {
			mTitleText.setText("资讯");
		}
		// The first page is asked for here, once per creation; its rows come in later through the
		// handler.
		mProtocolManager.getRecommendColumn(mCategory, String.valueOf(page),
				"10");

		// Pull-up loading is turned on so that onLoadMore can fetch the following pages.
		mListView.setPullLoadEnable(true);
		mAdapter = new RecommendColumnListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Both indicators are stopped because the same reply path ends a pull-down refresh and a
	 * pull-up load alike.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	protected void onStart() {
		// The handler is registered in onStart and removed in onStop under the same key, which
		// ties it to the started span of the activity.
		mProtocolManager.registerCallback(Constants.CALLBACK_RECOMMEND_COLUMN,
				mProtocolHandler);
		super.onStart();
	}

	@Override
	protected void onStop() {
		mProtocolManager.removeCallback(Constants.CALLBACK_RECOMMEND_COLUMN);
		super.onStop();
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the handler replace the list rather than append to it.
		page = 1;
		mProtocolManager.getRecommendColumn(mCategory, String.valueOf(page),
				"10");
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request is sent; if the reply fails, the handler lowers it
		// again, so a later load asks for the same page.
		page++;
		mProtocolManager.getRecommendColumn(mCategory, String.valueOf(page),
				"10");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping needs mListData to be loaded. The id of the chosen row and a source tag are
		// passed to NewsDetailActivity; for example, the first row under the header arrives as
		// position 1 and reads mListData index 0.
		Intent intent = new Intent();
		intent.putExtra("source", "RecommendFragment");
		// the list header view takes position 0
		intent.putExtra("id", mListData.get(position - 1).getString("id"));
		intent.setClass(this, NewsDetailActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.back_btn)
	public void backBtnClick(View v) {
		finish();
	}

	/**
	 * Static, and holding the activity only through a WeakReference, so queued messages do not
	 * keep a finished activity in memory.
	 */
	private static class ProtocolHandler extends Handler {

		WeakReference<RecommendColumnActivity> mContext;

		public ProtocolHandler(RecommendColumnActivity context) {
			mContext = new WeakReference<RecommendColumnActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			RecommendColumnActivity activity = mContext.get();
			// Each message carries a Bundle in obj. A reply is used only if it has extraData whose
			// requestCmd equals CMD_GET_NEWS ignoring case, and a resultData bundle; any other
			// message is dropped without stopping the indicators.
			Bundle result = (Bundle) msg.obj;
			Bundle extraData = result.getBundle("extraData");
			if (extraData != null) {
				String requestCmd = extraData.getString("requestCmd");
				if (requestCmd != null) {
					if (requestCmd.equalsIgnoreCase(Constants.CMD_GET_NEWS)) {
						Bundle resultData = result.getBundle("resultData");
						if (resultData != null) {
							boolean state = resultData.getBoolean("state");
							if (state) {
								// Replies are told apart only by the current page: page 1, or any
								// page while no list has come yet, replaces the list and any later
								// page appends to it. So page must be updated before each request
								// is sent.
								if (activity.page == 1 || activity.mListData == null) {
									// The rows list is stored as the list itself, so later appends
									// grow this same list.
									activity.mListData = resultData
											.getParcelableArrayList("rows");
								} else {
									activity.mListData
											.addAll(resultData
													.getParcelableArrayList("rows"));
								}
								// The adapter reads mListData directly, so it only needs to be
								// told that the data changed.
								activity.mAdapter.notifyDataSetChanged();
								activity.onLoad();
							} else {
								// When state is false the list is left unchanged, the message is
								// printed, the page asked for is stepped back and the indicators
								// stop.
								System.out
										.println("handleMessage message "
												+ resultData
														.getString("message"));
								// Page 1 is never lowered, so a failed refresh still leaves page
								// at 1. For example, after a failed load of page 3, page goes back
								// to 2.
								if (activity.page > 1) {
									activity.page--;
								}
								activity.onLoad();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * An inner class, so it reads mListData, mCategory and mBitmapUtils of the activity directly;
	 * the weak reference is used only to get a Context for inflating and for dp conversion.
	 */
	private class RecommendColumnListAdapter extends BaseAdapter {

		WeakReference<RecommendColumnActivity> mContext;
		private LayoutInflater mInflater;

		public RecommendColumnListAdapter(RecommendColumnActivity context) {
			mContext = new WeakReference<RecommendColumnActivity>(context);
			mInflater = LayoutInflater.from(mContext.get());
		}

		@Override
		public int getCount() {
			// Reports zero rows until the first reply, so the list shows empty instead of reading
			// a null list.
			return mListData != null ? mListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row Bundle; code that needs the row reads mListData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// mCategory is fixed, so every row uses the same layout, and a recycled convertView
			// always carries a ViewHolder for that layout, which keeps the tag cast valid.
			View v = convertView;
			if (mCategory.contains("news_jd")) {
				ViewHolder holder;
				if (v == null) {
					// The holder's views are looked up once, when a row is first inflated, and are
					// reused through the tag for every recycled row.
					v = mInflater.inflate(R.layout.list_item_recommend_jd,
							null);
					holder = new ViewHolder();
					holder.categoryIcon = (ImageView) v
							.findViewById(R.id.recommend_jd_category_icon);
					holder.categoryText = (TextView) v
							.findViewById(R.id.recommend_jd_category);
					holder.timelineTitle = (RelativeLayout) v
							.findViewById(R.id.recommend_jd_timeline_title);
					holder.categoryBtn = (Button) v
							.findViewById(R.id.recommend_jd_category_btn);
					// The category button is hidden once here and is never shown again by this
					// adapter.
					holder.categoryBtn.setVisibility(View.GONE);
					holder.thumbImage = (ImageView) v
							.findViewById(R.id.recommend_jd_thumb);
					holder.titleText = (TextView) v
							.findViewById(R.id.recommend_jd_title);
					holder.subTitleText = (TextView) v
							.findViewById(R.id.recommend_jd_sub_title);
					holder.timeText = (TextView) v
							.findViewById(R.id.recommend_jd_time);
					// getCompoundDrawables returns left, top, right and bottom. The left icon is
					// given fixed bounds of 35 by 35 pixels and set back, because
					// setCompoundDrawables draws drawables at the bounds they already have. The
					// layout must define a left drawable, or index 0 is null.
					Drawable[] timeDrawable = holder.timeText
							.getCompoundDrawables();
					timeDrawable[0].setBounds(0, 0, 35, 35);
					holder.timeText.setCompoundDrawables(timeDrawable[0],
							timeDrawable[1], timeDrawable[2], timeDrawable[3]);
					holder.viewText = (TextView) v
							.findViewById(R.id.recommend_jd_view);
					Drawable[] viewDrawable = holder.viewText
							.getCompoundDrawables();
					// The view-count icon gets bounds of 40 by 40 instead of 35.
					viewDrawable[0].setBounds(0, 0, 40, 40);
					holder.viewText.setCompoundDrawables(viewDrawable[0],
							viewDrawable[1], viewDrawable[2], viewDrawable[3]);
					holder.commentText = (TextView) v
							.findViewById(R.id.recommend_jd_comment);
					Drawable[] commentDrawable = holder.commentText
							.getCompoundDrawables();
					commentDrawable[0].setBounds(0, 0, 35, 35);
					holder.commentText.setCompoundDrawables(commentDrawable[0],
							commentDrawable[1], commentDrawable[2],
							commentDrawable[3]);
					holder.leftLine = (LinearLayout) v
							.findViewById(R.id.recommend_jd_left_line);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				if (mListData != null) {
					Bundle b = mListData.get(position);
					String time = b.getString("modifyTime");
					// The date is the text of modifyTime before its first space; consecutive rows
					// are grouped on it.
					String date = time.split(" ")[0];
					// The first row always shows a date header: the title strip is 50dp tall and
					// the left line starts 5dp down.
					if (position == 0) {
						holder.categoryIcon.setVisibility(View.VISIBLE);
						holder.categoryText.setVisibility(View.VISIBLE);
						holder.categoryText.setText(date);
						LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
								.getLayoutParams();
						titleParams.height = Utils.Dp2Px(mContext.get(), 50);
						holder.timelineTitle.setLayoutParams(titleParams);
						LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
								.getLayoutParams();
						llParams.setMargins(0, Utils.Dp2Px(mContext.get(), 5),
								0, 0);
						holder.leftLine.setLayoutParams(llParams);
					} else {
						// Example: rows 0, 1 and 2 dated D, D and E give a header for D on row 0,
						// none on row 1 (a 10dp strip with no margin), and a header for E on row
						// 2.
						Bundle preB = mListData.get(position - 1);
						String preDate = preB.getString("modifyTime").split(
								" ")[0];
						if (date.equals(preDate)) {
							// Both the shown and the hidden states are set in full each time,
							// because a recycled row keeps the visibility and layout params of the
							// row it last showed.
							holder.categoryIcon.setVisibility(View.GONE);
							holder.categoryText.setVisibility(View.GONE);
							LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
									.getLayoutParams();
							titleParams.height = Utils.Dp2Px(mContext.get(), 10);
							holder.timelineTitle.setLayoutParams(titleParams);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
									.getLayoutParams();
							llParams.setMargins(0, 0, 0, 0);
							holder.leftLine.setLayoutParams(llParams);
						} else {
							holder.categoryIcon.setVisibility(View.VISIBLE);
							holder.categoryText.setVisibility(View.VISIBLE);
							holder.categoryText.setText(date);
							LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
									.getLayoutParams();
							titleParams.height = Utils.Dp2Px(mContext.get(), 50);
							holder.timelineTitle.setLayoutParams(titleParams);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
									.getLayoutParams();
							llParams.setMargins(0, Utils.Dp2Px(mContext.get(), 5),
									0, 0);
							holder.leftLine.setLayoutParams(llParams);
						}
					}
					// The thumb value is a relative path appended to a fixed base address, and
					// BitmapUtils loads the result into the image view.
					mBitmapUtils.display(holder.thumbImage,
							"http://test.newsportal.example/admin/" + b.getString("thumb"));
					holder.titleText.setText(b.getString("title"));
					holder.subTitleText.setText(b.getString("subTitle"));
					holder.timeText.setText(b.getString("modifyTime"));
					// getInt yields 0 when a key is missing, so an absent count shows as 0.
					holder.viewText.setText(String.valueOf(b
							.getInt("clickrate")));
					holder.commentText.setText(String.valueOf(b.getInt("common")));
				}
			} else if (mCategory.contains("news_yt")) {
				// Image-grid rows show a title and up to three images, with the same date timeline
				// as the first layout.
				ViewHolder holder;
				if (v == null) {
					v = mInflater.inflate(R.layout.list_item_recommend_yt,
							null);
					holder = new ViewHolder();
					holder.categoryIcon = (ImageView) v
							.findViewById(R.id.recommend_yt_category_icon);
					holder.categoryText = (TextView) v
							.findViewById(R.id.recommend_yt_category);
					holder.timelineTitle = (RelativeLayout) v
							.findViewById(R.id.recommend_xc_timeline_title);
					holder.categoryBtn = (Button) v
							.findViewById(R.id.recommend_yt_category_btn);
					holder.categoryBtn.setVisibility(View.GONE);
					holder.image[0] = (ImageView) v.findViewById(R.id.recommend_yt_image1);
					holder.image[1] = (ImageView) v.findViewById(R.id.recommend_yt_image2);
					holder.image[2] = (ImageView) v.findViewById(R.id.recommend_yt_image3);
					holder.titleText = (TextView) v
							.findViewById(R.id.recommend_yt_title);
					holder.leftLine = (LinearLayout) v
							.findViewById(R.id.recommend_yt_left_line);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				if (mListData != null) {
					Bundle b = mListData.get(position);
					String time = b.getString("modifyTime");
					String date = time.split(" ")[0];
					if (position == 0) {
						holder.categoryIcon.setVisibility(View.VISIBLE);
						holder.categoryText.setVisibility(View.VISIBLE);
						holder.categoryText.setText(date);
						LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
								.getLayoutParams();
						titleParams.height = Utils.Dp2Px(mContext.get(), 50);
						holder.timelineTitle.setLayoutParams(titleParams);
						LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
								.getLayoutParams();
						llParams.setMargins(0, Utils.Dp2Px(mContext.get(), 5),
								0, 0);
						holder.leftLine.setLayoutParams(llParams);
					} else {
						Bundle preB = mListData.get(position - 1);
						String preDate = preB.getString("modifyTime").split(
								" ")[0];
						if (date.equals(preDate)) {
							holder.categoryIcon.setVisibility(View.GONE);
							holder.categoryText.setVisibility(View.GONE);
							LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
									.getLayoutParams();
							titleParams.height = Utils.Dp2Px(mContext.get(), 10);
							holder.timelineTitle.setLayoutParams(titleParams);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
									.getLayoutParams();
							llParams.setMargins(0, 0, 0, 0);
							holder.leftLine.setLayoutParams(llParams);
						} else {
							holder.categoryIcon.setVisibility(View.VISIBLE);
							holder.categoryText.setVisibility(View.VISIBLE);
							holder.categoryText.setText(date);
							LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
									.getLayoutParams();
							titleParams.height = Utils.Dp2Px(mContext.get(), 50);
							holder.timelineTitle.setLayoutParams(titleParams);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
									.getLayoutParams();
							llParams.setMargins(0, Utils.Dp2Px(mContext.get(), 5),
									0, 0);
							holder.leftLine.setLayoutParams(llParams);
						}
					}
					ArrayList<Bundle> images = b.getParcelableArrayList("images");
					// All three slots are cleared first; otherwise a recycled row would keep
					// images from its last item when this item has fewer.
					for (int i = 0;i<3;i++){
						holder.image[i].setImageBitmap(null);
					}
					// At most three images are loaded. For example, with 2 images, slots 0 and 1
					// are filled and slot 2 stays empty.
					for (int i=0;i<(images.size()<3?images.size():3);i++){
						Bundle imageB = images.get(i);
						mBitmapUtils.display(holder.image[i],
								"http://test.newsportal.example/admin/" + imageB.getString("thumb"));
					}
					holder.titleText.setText(b.getString("title"));
				}
			} else {
				// Every category other than the two above, including news_xc and news_gl, uses
				// this layout.
				ViewHolder holder;
				if (v == null) {
					v = mInflater.inflate(R.layout.list_item_recommend_xc,
							null);
					holder = new ViewHolder();
					holder.categoryIcon = (ImageView) v
							.findViewById(R.id.recommend_xc_category_icon);
					holder.categoryText = (TextView) v
							.findViewById(R.id.recommend_xc_category);
					holder.timelineTitle = (RelativeLayout) v
							.findViewById(R.id.recommend_xc_timeline_title);
					holder.categoryBtn = (Button) v
							.findViewById(R.id.recommend_xc_category_btn);
					holder.categoryBtn.setVisibility(View.GONE);
					holder.thumbImage = (ImageView) v
							.findViewById(R.id.recommend_xc_thumb);
					holder.titleText = (TextView) v
							.findViewById(R.id.recommend_xc_title);
					holder.timeText = (TextView) v
							.findViewById(R.id.recommend_xc_time);
					Drawable[] timeDrawable = holder.timeText
							.getCompoundDrawables();
					timeDrawable[0].setBounds(0, 0, 35, 35);
					holder.timeText.setCompoundDrawables(timeDrawable[0],
							timeDrawable[1], timeDrawable[2], timeDrawable[3]);
					holder.viewText = (TextView) v
							.findViewById(R.id.recommend_xc_view);
					Drawable[] viewDrawable = holder.viewText
							.getCompoundDrawables();
					viewDrawable[0].setBounds(0, 0, 40, 40);
					holder.viewText.setCompoundDrawables(viewDrawable[0],
							viewDrawable[1], viewDrawable[2], viewDrawable[3]);
					holder.commentText = (TextView) v
							.findViewById(R.id.recommend_xc_comment);
					Drawable[] commentDrawable = holder.commentText
							.getCompoundDrawables();
					commentDrawable[0].setBounds(0, 0, 35, 35);
					holder.commentText.setCompoundDrawables(commentDrawable[0],
							commentDrawable[1], commentDrawable[2],
							commentDrawable[3]);
					holder.leftLine = (LinearLayout) v
							.findViewById(R.id.recommend_xc_left_line);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				if (mListData != null) {
					Bundle b = mListData.get(position);
					String time = b.getString("modifyTime");
					// Same date grouping as in the other two layouts, taken from the part of
					// modifyTime before the first space.
					String date = time.split(" ")[0];
					if (position == 0) {
						holder.categoryIcon.setVisibility(View.VISIBLE);
						holder.categoryText.setVisibility(View.VISIBLE);
						holder.categoryText.setText(date);
						LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
								.getLayoutParams();
						titleParams.height = Utils.Dp2Px(mContext.get(), 50);
						holder.timelineTitle.setLayoutParams(titleParams);
						LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
								.getLayoutParams();
						llParams.setMargins(0, Utils.Dp2Px(mContext.get(), 5),
								0, 0);
						holder.leftLine.setLayoutParams(llParams);
					} else {
						Bundle preB = mListData.get(position - 1);
						String preDate = preB.getString("modifyTime").split(
								" ")[0];
						if (date.equals(preDate)) {
							holder.categoryIcon.setVisibility(View.GONE);
							holder.categoryText.setVisibility(View.GONE);
							LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
									.getLayoutParams();
							titleParams.height = Utils.Dp2Px(mContext.get(), 10);
							holder.timelineTitle.setLayoutParams(titleParams);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
									.getLayoutParams();
							llParams.setMargins(0, 0, 0, 0);
							holder.leftLine.setLayoutParams(llParams);
						} else {
							holder.categoryIcon.setVisibility(View.VISIBLE);
							holder.categoryText.setVisibility(View.VISIBLE);
							holder.categoryText.setText(date);
							LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.timelineTitle
									.getLayoutParams();
							titleParams.height = Utils.Dp2Px(mContext.get(), 50);
							holder.timelineTitle.setLayoutParams(titleParams);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.leftLine
									.getLayoutParams();
							llParams.setMargins(0, Utils.Dp2Px(mContext.get(), 5),
									0, 0);
							holder.leftLine.setLayoutParams(llParams);
						}
					}
					mBitmapUtils.display(holder.thumbImage,
							"http://test.newsportal.example/admin/" + b.getString("thumb"));
					holder.titleText.setText(b.getString("title"));
					// Unlike the first layout, this one has no subtitle, and its time field shows
					// the full modifyTime string.
					holder.timeText.setText(time);
					holder.viewText.setText(String.valueOf(b
							.getInt("clickrate")));
					holder.commentText.setText(String.valueOf(b.getInt("common")));
				}
			}
			return v;
		}

		/**
		 * Holds the views of whichever of the three layouts a row uses. Fields that the layout
		 * lacks stay null, and image always has three slots for the image-grid layout.
		 */
		private class ViewHolder {
			ImageView categoryIcon;
			TextView categoryText;
			RelativeLayout timelineTitle;
			Button categoryBtn;
			ImageView thumbImage;
			TextView titleText;
			TextView subTitleText;
			TextView timeText;
			TextView viewText;
			TextView commentText;
			LinearLayout leftLine;
			ImageView image[] = new ImageView[3];
		}

	}
}
