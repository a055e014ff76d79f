/*
 * Shows the signed-in user's comments as a list and opens the commented item's detail screen when
 * a row is tapped. onCreate reads the stored user info, sends the comments-list request through
 * the shared ProtocolManager with that user's id, and attaches an adapter that reads the
 * activity's mListData. ProtocolHandler is registered under CALLBACK_USER_COMMENTS only between
 * onStart and onStop. When a successful reply arrives, it swaps in the returned rows and tells the
 * adapter to redraw. Each row is a Bundle whose nested "info" Bundle carries the commented item's
 * id and title.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.core.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@ContentView(R.layout.activity_user_comments)
public class UserCommentsActivity extends Activity implements AdapterView.OnItemClickListener {

    /*
     * Handler
     */
    private static class ProtocolHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep a closed activity reachable.
         */
        WeakReference<UserCommentsActivity> mContext;

        public ProtocolHandler(UserCommentsActivity context) {
            this.mContext = new WeakReference<UserCommentsActivity>(context);
        }

        // 处理接收的消息
        @Override
        public void handleMessage(Message msg) {

            UserCommentsActivity currentContext = mContext.get();
            // The message object is a Bundle with two nested Bundles. "extraData" names the
            // request command and "resultData" holds the outcome. Only replies whose command
            // equals CMD_GET_USER_COMMENTS_LIST, ignoring case, are acted on.
            Bundle bundle = (Bundle) msg.obj;
            bundle = bundle.getBundle("extraData");
            if (bundle != null) {
                String requestCmd = bundle.getString("requestCmd");
                if (requestCmd != null && requestCmd.equalsIgnoreCase(Constants.CMD_GET_USER_COMMENTS_LIST)) {
                    bundle = (Bundle) msg.obj;
                    bundle = bundle.getBundle("resultData");
                    if (bundle != null) {
                        // A true "state" means success. On failure, the reply's "message" is only
                        // printed and the list keeps whatever it showed before.
                        if (bundle.getBoolean("state")) {
                            // The whole list is replaced rather than appended to, so the screen
                            // always shows just the rows of the latest successful reply.
                            currentContext.mListData = bundle.getParcelableArrayList("rows");
                            currentContext.mAdapter.notifyDataSetChanged();
                        } else {
                            System.out.println("handleMessage message " + bundle.getString("message"));
                        }
                    }
                }
            }
        }
    }

    /*
     * variable
     */
    private ProtocolManager protocolManager;
    /**
     * One instance is made in onCreate and handed to registerCallback on every onStart.
     */
    private ProtocolHandler protocolHandler;

    @ViewInject(R.id.user_comments_list)
    private ListView mListView;

    private UserCommentsAdapter mAdapter;
    /**
     * Null until the first successful reply. ProtocolHandler writes it, and the adapter and
     * onItemClick read it.
     */
    private ArrayList<Bundle> mListData;

    /*
     * Adapter
     */
    private class UserCommentsAdapter extends BaseAdapter {

        /**
         * Only used to get the inflater in the constructor.
         */
        WeakReference<UserCommentsActivity> mContext;
        private LayoutInflater mInflater;

        public UserCommentsAdapter(UserCommentsActivity context) {
            mContext = new WeakReference<UserCommentsActivity>(context);
            mInflater = LayoutInflater.from(mContext.get());
        }

        @Override
        public int getCount() {
            // Reports zero rows while no reply has arrived, so getView never indexes a null list.
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row Bundle; callers needing the data index
            // mListData directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The first time, a row view is inflated and its three text views are cached in a
            // ViewHolder on the tag. Recycled views reuse that holder instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_user_comments, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.user_comments_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.user_comments_content);
                holder.timeText = (TextView) convertView.findViewById(R.id.user_comments_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mListData != null) {

                Bundle bundle = mListData.get(position);
                // The title comes from the nested "info" Bundle, while the comment text and
                // "createTime" are read from the row Bundle itself.
                Bundle info = bundle.getBundle("info");

                holder.titleText.setText(info.getString("title"));
                holder.contentText.setText(bundle.getString("content"));
                holder.timeText.setText(bundle.getString("createTime"));
            }

            return convertView;
        }

        private class ViewHolder {

            TextView titleText;
            TextView contentText;
            TextView timeText;
        }
    }

    /*
     * OnCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        Bundle userInfo = Utils.getUserInfo(this);

        protocolManager = ProtocolManager.getInstance();
        protocolHandler = new ProtocolHandler(this);
        // Sends "1", "10" and the stored user id. The adapter is created just after, and
        // ProtocolHandler calls notifyDataSetChanged on it when a reply comes.
        protocolManager.getUserCommentsList("1", "10", userInfo.getString("id"));
        mAdapter = new UserCommentsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /*
     * OnStart
     */
    @Override
    protected void onStart() {

        // Registered under the same key that onStop removes, so the handler only receives replies
        // while the activity is started.
        protocolManager.registerCallback(Constants.CALLBACK_USER_COMMENTS, protocolHandler);
        super.onStart();
    }

    /*
     * OnStop
     */
    @Override
    protected void onStop() {

        protocolManager.removeCallback(Constants.CALLBACK_USER_COMMENTS);
        super.onStop();
    }

    /*
     * backBtnClick
     */
    @OnClick(R.id.user_comments_back_btn)
    public void backBtnClick(View button) {

        finish();
    }

    /*
     * onItemClick
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position indexes mListData directly, which lines up because getCount returns
        // that list's size. The item's id and title come from the row's "info" Bundle and are
        // passed as extras to NewsDetailActivity.
        Intent intent = new Intent();
        intent.putExtra("source", "UserFavoriteActivity");
        intent.putExtra("id", mListData.get(position).getBundle("info").getString("id"));
        intent.putExtra("title", mListData.get(position).getBundle("info").getString("title"));
        intent.setClass(this, NewsDetailActivity.class);
        startActivity(intent);
    }
}
