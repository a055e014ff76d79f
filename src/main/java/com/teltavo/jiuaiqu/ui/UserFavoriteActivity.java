/*
 * Lists the signed-in user's favorites and opens the chosen item's detail screen on tap. onCreate
 * sends a favorites request with the stored user id through the shared ProtocolManager and
 * attaches an adapter over mListData. ProtocolHandler, registered under CALLBACK_USER_FAVORITE
 * from onStart to onStop, handles replies to CMD_GET_USER_FAVORITE. On success it replaces
 * mListData with the reply's "rows" and redraws. Every displayed and forwarded value is read from
 * each row's nested "info" Bundle.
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

/*
 * UserFavoriteActivity
 */

@ContentView(R.layout.activity_user_favorite)
public class UserFavoriteActivity extends Activity implements AdapterView.OnItemClickListener {

    /*
     * Handler
     */
    private static class ProtocolHandler extends Handler {

        /**
         * A weak reference so the handler, which can outlive a queued message, does not keep the
         * activity alive.
         */
        WeakReference<UserFavoriteActivity> mContext;

        public ProtocolHandler(UserFavoriteActivity context) {
            this.mContext = new WeakReference<UserFavoriteActivity>(context);
        }

        // 处理接收的消息
        @Override
        public void handleMessage(Message msg) {

            UserFavoriteActivity currentContext = mContext.get();
            // The reply Bundle is read twice: "extraData" decides whether the reply is for the
            // favorites command, and "resultData" carries the outcome.
            Bundle bundle = (Bundle) msg.obj;
            bundle = bundle.getBundle("extraData");
            if (bundle != null) {
                String requestCmd = bundle.getString("requestCmd");
                if (requestCmd != null && requestCmd.equalsIgnoreCase(Constants.CMD_GET_USER_FAVORITE)) {
                    bundle = (Bundle) msg.obj;
                    bundle = bundle.getBundle("resultData");
                    if (bundle != null) {
                        // On success the returned "rows" list becomes the whole data set; earlier
                        // rows are not kept. On failure only the server's "message" is printed.
                        if (bundle.getBoolean("state")) {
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
     * Created in onCreate and registered each time the activity starts.
     */
    private ProtocolHandler protocolHandler;

    @ViewInject(R.id.user_favorite_list)
    private ListView mListView;

    private UserFavoriteAdapter mAdapter;
    /**
     * Stays null until a successful reply. The adapter shows zero rows until then.
     */
    private ArrayList<Bundle> mListData;

    /*
     * Adapter
     */
    private class UserFavoriteAdapter extends BaseAdapter {

        /**
         * Used only to build the inflater.
         */
        WeakReference<UserFavoriteActivity> mContext;
        private LayoutInflater mInflater;

        public UserFavoriteAdapter(UserFavoriteActivity context) {
            mContext = new WeakReference<UserFavoriteActivity>(context);
            mInflater = LayoutInflater.from(mContext.get());
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Gives back the position, not the row Bundle.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row and caches its title and time views on the tag. Recycled rows fetch
            // the cached holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_user_favorite, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.user_favorite_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.user_favorite_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mListData != null) {
                Bundle bundle = mListData.get(position);
                // Unlike the comments list, both the title and "lastModifyTime" come from the
                // nested "info" Bundle, so the row Bundle is replaced by it here.
                bundle = bundle.getBundle("info");
                holder.titleText.setText(bundle.getString("title"));
                holder.timeText.setText(bundle.getString("lastModifyTime"));
            }

            return convertView;
        }

        /**
         * Caches the two text views of a row.
         */
        private class ViewHolder {

            TextView titleText;
            TextView timeText;
        }
    }

    /*
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fills mListView from the annotated ids; it must precede the setAdapter call below.
        ViewUtils.inject(this);

        Bundle userInfo = Utils.getUserInfo(this);

        protocolManager = ProtocolManager.getInstance();
        protocolHandler = new ProtocolHandler(this);
        // Sends null, "1", "10", "0" and the stored user id; the reply reaches ProtocolHandler,
        // which needs mAdapter assigned below.
        protocolManager.getUserFavorite(null, "1", "10", "0", userInfo.getString("id"));
        mAdapter = new UserFavoriteAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /*
     * onStart
     */
    @Override
    protected void onStart() {

        // Paired with removeCallback in onStop under the same key.
        protocolManager.registerCallback(Constants.CALLBACK_USER_FAVORITE, protocolHandler);
        super.onStart();
    }

    /*
     * onStop
     */
    @Override
    protected void onStop() {

        protocolManager.removeCallback(Constants.CALLBACK_USER_FAVORITE);
        super.onStop();
    }

    /*
     * backBtnClick
     */
    @OnClick(R.id.user_favorite_back_btn)
    public void backBtnClick(View button) {

        finish();
    }

    /*
     * onItemClick
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row at the tapped position supplies the "id" and "title" extras from its "info"
        // Bundle. These are handed to NewsDetailActivity.
        Intent intent = new Intent();
        intent.putExtra("source", "UserFavoriteActivity");
        intent.putExtra("id", mListData.get(position).getBundle("info").getString("id"));
        intent.putExtra("title", mListData.get(position).getBundle("info").getString("title"));
        intent.setClass(this, NewsDetailActivity.class);
        startActivity(intent);
    }
}
