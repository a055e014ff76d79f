/*
 * Shows one news or destination item: a header title, an HTML body in a WebView and, for most
 * callers, a comment list with an input box and a favorite button. onCreate reads the launching
 * intent and either asks the protocol manager for the article and comments or loads a page URL
 * straight into the WebView. Replies come back through ProtocolHandler, which is registered for
 * the news-detail callback from onStart to onStop and routes each reply by its request command.
 * The handler replaces mCommentData, CommentListAdapter reads it, and the list height is
 * recomputed after each replacement.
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
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.core.Utils;
import com.teltavo.jiuaiqu.ui.ex.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The layout comes from this annotation, and the annotated fields and OnClick methods are bound by
 * ViewUtils.inject in onCreate, so the fields are null before that call.
 */
@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends Activity implements View.OnClickListener{	
	private ProtocolManager protocolManager;
	private ProtocolHandler protocolHandler;
	private BitmapUtils mBitmapUtils;
	/**
	 * Id of the shown item, sent with favorite, comment and comment-list requests; the Slider and
	 * User sources leave it null.
	 */
	private String newsId;
	@ViewInject(R.id.news_detail_header_title)
	private TextView headerTitleText;
	@ViewInject(R.id.news_detail_title)
	private TextView detailTitleText;
	@ViewInject(R.id.news_detail_date)
	private TextView detailDateText;
	@ViewInject(R.id.news_detail_view)
	private TextView detailViewText;
	@ViewInject(R.id.news_detail_comment)
	private TextView detailCommentText;
	@ViewInject(R.id.news_detail_content)
	private WebView detailContentView;
	@ViewInject(R.id.news_detail_info)
	private LinearLayout infoLayout;
	@ViewInject(R.id.news_detail_divider)
	private LinearLayout dividerLayout;
	@ViewInject(R.id.news_detail_comment_layout)
	private LinearLayout commentLayout;
	@ViewInject(R.id.news_detail_favorite_btn)
	private ImageButton favoriteBtn;
	@ViewInject(R.id.news_detail_comment_list_layout)
	private LinearLayout commentListLayout;
	@ViewInject(R.id.news_detail_comment_list)
	private ListView commentListView;
	@ViewInject(R.id.news_detail_comment_text)
	private TextView commentText;
	Button backBtn;
	Button shareBtn;
	private CommentListAdapter mAdapter;
	/**
	 * Rows of the latest successful comment-list reply. It is null until then, which the adapter
	 * counts as zero rows. ProtocolHandler writes it and CommentListAdapter reads it.
	 */
	private ArrayList<Bundle> mCommentData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		protocolManager = ProtocolManager.getInstance();
		// The handler gets no replies until onStart registers it, so requests made below are
		// answered after the activity is started.
		protocolHandler = new ProtocolHandler(this);
		
		mBitmapUtils = new BitmapUtils(this);
		
		String source = intent.getStringExtra("source");
		// The caller's "source" extra picks the layout. Only RecommendFragment fills the article
		// through the protocol. The other sources load a URL into the WebView. The Slider and User
		// sources leave newsId unset and hide the favorite button and the comment area.
		switch(source){
		case "RecommendFragment":
			newsId = intent.getStringExtra("id");
			headerTitleText.setText(intent.getStringExtra("title"));
			// This only starts the fetch; title, date, counters and body are filled when the
			// CMD_GET_NEWS_DETAIL reply reaches ProtocolHandler.
			protocolManager.getNewsDetail(newsId);
			// Compound drawables come in left, top, right, bottom order and only index 0, the left
			// icon, is resized, so the layout must give each of these three views a left icon.
			// Setting the drawables again makes the view use the new bounds.
			Drawable[] dateDrawables = detailDateText.getCompoundDrawables();
			dateDrawables[0].setBounds(0,0,40,40);
			detailDateText.setCompoundDrawables(dateDrawables[0],dateDrawables[1],dateDrawables[2],dateDrawables[3]);
			Drawable[] viewDrawables = detailViewText.getCompoundDrawables();
			// The view-count icon gets 50 by 50 px, the date and comment icons 40 by 40 px.
			viewDrawables[0].setBounds(0,0,50,50);
			detailViewText.setCompoundDrawables(viewDrawables[0],viewDrawables[1],viewDrawables[2],viewDrawables[3]);
			Drawable[] commentDrawables = detailCommentText.getCompoundDrawables();
			commentDrawables[0].setBounds(0,0,40,40);
			detailCommentText.setCompoundDrawables(commentDrawables[0],commentDrawables[1],commentDrawables[2],commentDrawables[3]);
			// The adapter is attached before the comment request so the reply only needs
			// notifyDataSetChanged.
			mAdapter = new CommentListAdapter(this);
			commentListView.setAdapter(mAdapter);
			protocolManager.getCommentList("1","10",newsId);
			break;
		case "RecommendFragment.Slider":
			headerTitleText.setText(intent.getStringExtra("title"));
			detailTitleText.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			dividerLayout.setVisibility(View.GONE);
			favoriteBtn.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			commentListLayout.setVisibility(View.GONE);
			// The cast needs the WebView's layout params to be LinearLayout ones; margins are
			// zeroed so the page fills the space left by the hidden title and info rows.
			LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) detailContentView.getLayoutParams();
			contentParams.setMargins(0, 0, 0, 0);
			detailContentView.setLayoutParams(contentParams);
			detailContentView.loadUrl(intent.getStringExtra("url"));
			break;
		case "DestinationFragment":
			newsId = intent.getStringExtra("id");
			headerTitleText.setText(intent.getStringExtra("title"));
			detailTitleText.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			dividerLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams contentParams2 = (LinearLayout.LayoutParams) detailContentView.getLayoutParams();
			contentParams2.setMargins(0, 0, 0, 0);
			detailContentView.setLayoutParams(contentParams2);
			// The body is the server page for this id, so no detail request is made and the info
			// row stays hidden, but comments are still fetched.
			detailContentView.loadUrl("http://test.newsportal.example/phone/destinationInfo.service?id="+newsId);
			
			mAdapter = new CommentListAdapter(this);
			commentListView.setAdapter(mAdapter);
			protocolManager.getCommentList("1","10",newsId);
			break;
		case "UserFavoriteActivity":
			newsId = intent.getStringExtra("id");
			headerTitleText.setText(intent.getStringExtra("title"));
			// No detail request is made here, so the title row reuses the title passed in the
			// intent.
			detailTitleText.setText(intent.getStringExtra("title"));
			infoLayout.setVisibility(View.GONE);
			detailContentView.loadUrl("http://test.newsportal.example/phone/newsInfo.service?id="+newsId);
			
			mAdapter = new CommentListAdapter(this);
			commentListView.setAdapter(mAdapter);
			protocolManager.getCommentList("1","10",newsId);
			break;
		case "User":
			headerTitleText.setText(intent.getStringExtra("title"));
			detailTitleText.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			dividerLayout.setVisibility(View.GONE);
			favoriteBtn.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			commentListLayout.setVisibility(View.GONE);
			// Here "url" is a path appended to the server base, while the Slider case loads the
			// extra as a full URL.
			detailContentView.loadUrl("http://test.newsportal.example/phone/"+intent.getStringExtra("url"));
			break;
		}
	}

	@OnClick(R.id.news_detail_back_btn)
	public void backBtnClick(View view){
		finish();
	}
	@OnClick(R.id.news_detail_favorite_btn)
	public void favoriteBtnClick(View view){
		// Favoriting needs a logged-in user, whose id is read from the stored user info; the
		// outcome comes back as a CMD_FAVORITE reply and is shown as a toast.
		if(!Utils.isLogin(this)){
			Toast.makeText(this, "你还没有登录", Toast.LENGTH_SHORT).show();
		}else{
			Bundle userInfo = Utils.getUserInfo(this);
			protocolManager.favorite(newsId, "0",userInfo.getString("id"));
		}
	}
	
	@OnClick(R.id.news_detail_comment_btn)
	public void commentBtnClick(View view){
		if(!Utils.isLogin(this)){
			Toast.makeText(this, "你还没有登录", Toast.LENGTH_SHORT).show();
		}else{
			// Only the length is checked, so text of spaces alone is still sent.
			if(commentText.getText().length() == 0){
				Toast.makeText(this, "请填写评论内容", Toast.LENGTH_SHORT).show();
			}else{
				Bundle userInfo = Utils.getUserInfo(this);
				protocolManager.comment(newsId,commentText.getText().toString(),userInfo.getString("id"));
			}
		}
	}
	
	@Override
	protected void onStart() {
		// Registration and removal are paired with the visible lifetime, so this handler is only
		// the news-detail callback between onStart and onStop.
		protocolManager.registerCallback(Constants.CALLBACK_NEWS_DETAIL, protocolHandler);
		super.onStart();
	}

	@Override
	protected void onStop() {
		protocolManager.removeCallback(Constants.CALLBACK_NEWS_DETAIL);
		super.onStop();
	}

	/**
	 * Static and holding the activity through a weak reference, so queued messages do not keep a
	 * strong reference to the activity.
	 */
	private static class ProtocolHandler extends Handler {
		WeakReference<NewsDetailActivity> mContext;
		public ProtocolHandler(NewsDetailActivity context){
			mContext = new WeakReference<>(context);
		}
		@Override
		public void handleMessage(Message msg) {
			NewsDetailActivity activity = mContext.get();
			// Each message carries a Bundle whose "extraData" names the request command and whose
			// "resultData" holds the reply; messages with no extraData or no command are dropped.
			Bundle msgData = (Bundle) msg.obj;
			Bundle extraData = msgData.getBundle("extraData");
			String requestCmd = null;
			if(extraData != null){
				requestCmd = extraData.getString("requestCmd");
			}else{
				return;
			}
			if(requestCmd == null){
				return;
			}
			// Commands are matched ignoring case, and each branch reads its own "resultData" and
			// skips the message when it is absent.
			if(requestCmd.equalsIgnoreCase(Constants.CMD_GET_NEWS_DETAIL)){
				Bundle resultData = msgData.getBundle("resultData");
				if(resultData != null){
					if(resultData.getBoolean("state")){
						ArrayList<Bundle> arrayList = resultData.getParcelableArrayList("rows");
						// Only the first row is used; its counts arrive as strings and go straight
						// into the text views.
						Bundle data = arrayList.get(0);
						activity.detailTitleText.setText(data.getString("title"));
						activity.detailDateText.setText(data.getString("modifyTime"));
						activity.detailViewText.setText(data.getString("clickrate"));
						activity.detailCommentText.setText(data.getString("common"));
						// The HTML string is rendered as UTF-8 with no base URL and no history
						// URL.
						activity.detailContentView.loadDataWithBaseURL(null, data.getString("content"), "text/html", "utf-8", null);
					}else{
						System.out.println("handleMessage message " + resultData.getString("message"));
					}
				}
			}else if(requestCmd.equalsIgnoreCase(Constants.CMD_FAVORITE)){
				Bundle resultData = msgData.getBundle("resultData");
				if(resultData != null){
					Toast.makeText(activity, resultData.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}else if(requestCmd.equalsIgnoreCase(Constants.CMD_COMMENT)){
				Bundle resultData = msgData.getBundle("resultData");
				if(resultData != null){
					Toast.makeText(activity, resultData.getString("message"), Toast.LENGTH_SHORT).show();
					// The input is cleared only once the comment is saved, so a failed one can be sent again.
					if(resultData.getBoolean("state")){
						activity.commentText.setText("");
					}
				}
			}else if(requestCmd.equalsIgnoreCase(Constants.CMD_GET_COMMENT_LIST)){
				Bundle resultData = msgData.getBundle("resultData");
				if(resultData != null){
					if(resultData.getBoolean("state")){
						// The returned rows replace the old list instead of being appended to it.
						activity.mCommentData = resultData.getParcelableArrayList("rows");
						activity.mAdapter.notifyDataSetChanged();
						// The row count has changed, so the list height is set again from the new
						// rows.
						activity.setListViewHeightBasedOnChildren(activity.commentListView);
					}else{
						System.out.println("handleMessage message " + resultData.getString("message"));
					}
				}
			}
		}
		
	}
	
	// Sets the list height to the summed height of all rows plus dividers
	public void setListViewHeightBasedOnChildren(ListView listView){
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            return;
	        }

	        int totalHeight = 0;
	        int len = listAdapter.getCount();
	        for (int i = 0; i < len; i++) {
	            // Each row is built without a recycled view and measured with unspecified size (0
	            // for both specs), so its natural height is what gets added.
	            View listItem = listAdapter.getView(i, null,listView);
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Rows plus one divider between each pair. For example, 3 rows of 100 px with a 2 px
	        // divider give 300 + 2 * 2 = 304, and no rows give 0.
	        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter .getCount() - 1, 0));
	        listView.setLayoutParams(params);
	    }
	
	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			finish();
		}else if(v.equals(shareBtn)){
			
		}
	}
	
	private class CommentListAdapter extends BaseAdapter{
		WeakReference<NewsDetailActivity> mContext;
		private LayoutInflater mInflater;
		public CommentListAdapter(NewsDetailActivity context){
			mContext = new WeakReference<>(context);
			mInflater = LayoutInflater.from(mContext.get());
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list shows nothing before the first reply.
			return mCommentData != null?mCommentData.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row Bundle; callers needing row data read
			// mCommentData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated once and its child views are cached in the tag; a recycled row
			// reuses that cached holder.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.list_item_news_comment, null);
				viewHolder = new ViewHolder();
				viewHolder.headerImage = (RoundImageView)convertView.findViewById(R.id.news_detail_comment_user_header);
				viewHolder.contentText = (TextView)convertView.findViewById(R.id.news_detail_comment_content);
				viewHolder.userText = (TextView)convertView.findViewById(R.id.news_detail_comment_user);
				viewHolder.timeText = (TextView)convertView.findViewById(R.id.news_detail_comment_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(mCommentData != null){
				// The position indexes mCommentData directly, which matches getCount because both
				// read the same list.
				Bundle data = mCommentData.get(position);
				viewHolder.contentText.setText(data.getString("content"));
				viewHolder.userText.setText(data.getString("userName"));
				viewHolder.timeText.setText(data.getString("createTime"));
			}
			return convertView;
		}
		
		/**
		 * Caches a row's child views so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder{
			RoundImageView headerImage;
			TextView contentText;
			TextView userText;
			TextView timeText;
		}
	}
}
