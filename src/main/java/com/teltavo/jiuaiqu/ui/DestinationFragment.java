/*
 * Shows the destination tab: a list of destination areas and a grid of recommended items, both
 * filled from ProtocolManager replies. onCreate sends the area and recommend requests, and
 * onCreateView binds the two adapters. ProtocolHandler is registered under CALLBACK_DESTINATION
 * from onStart to onStop. On a reply it replaces destinations or recommendItems and notifies the
 * matching adapter. The area list hides the first two entries of destinations, so every index into
 * it is shifted by two.
 */
package com.teltavo.jiuaiqu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DestinationFragment extends Fragment implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.destination_list_view) private ListView mListView;
    @ViewInject(R.id.destination_grid_view) private GridView mGridView;
    @ViewInject(R.id.destination_title) private TextView mTextView;
    private ProtocolManager mProtocolManager;
    private ProtocolHandler mProtocolHandler;

    private BitmapUtils mBitmapUtils;

    private DestinationListAdapter mAreaAdapter;
    private FeedListAdapter mFeedAdapter;

    /**
     * The handler replaces these lists rather than changing them. Both start empty so the adapters
     * report zero items until replies arrive.
     */
    private ArrayList<Bundle> destinations = new ArrayList<>();
    private ArrayList<Bundle> recommendItems = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProtocolManager = ProtocolManager.getInstance();
        mProtocolHandler = new ProtocolHandler(this);

        // The handler is only registered in onStart, which runs after onCreateView has created
        // both adapters that it notifies.
        mProtocolManager.getDestinationArea();
        mProtocolManager.getDestinationRecommend();
        mBitmapUtils = new BitmapUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_destination, container, false);
        ViewUtils.inject(this, view);
        mAreaAdapter = new DestinationListAdapter(getActivity());
        mListView.setAdapter(mAreaAdapter);
        mListView.setOnItemClickListener(this);

        mFeedAdapter = new FeedListAdapter(getActivity());
        mGridView.setAdapter(mFeedAdapter);
        mGridView.setOnItemClickListener(this);

        mTextView.setText("热门推荐");
        return view;
    }

    @Override
    public void onStart() {
        // Paired with removeCallback in onStop, under the same key.
        mProtocolManager.registerCallback(Constants.CALLBACK_DESTINATION, mProtocolHandler);
        super.onStart();
    }

    @Override
    public void onStop() {
        mProtocolManager.removeCallback(Constants.CALLBACK_DESTINATION);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list and the grid share this listener, so the parent shows which one was tapped.
        if (parent.equals(mGridView)) {
            Intent intent = new Intent();
            intent.putExtra("source", "DestinationFragment");
            // The grid has no offset, so position indexes recommendItems directly.
            intent.putExtra("title", recommendItems.get(position).getString("title"));
            intent.putExtra("id", recommendItems.get(position).getString("id"));
            intent.setClass(getActivity(), NewsDetailActivity.class);
            getActivity().startActivity(intent);
        } else if (parent.equals(mListView)) {
            Intent intent = new Intent();
            // position + 2 matches the offset in DestinationListAdapter, so the tapped row's own
            // area Bundle is passed; row 0 sends destinations[2].
            intent.putExtra("area", destinations.get(position + 2));
            intent.setClass(getActivity(), DestinationListActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Static, with a weak reference, so that queued messages do not hold the fragment. Each
     * message carries a Bundle in obj. In it, extraData.requestCmd names the request, and
     * resultData holds state, message and rows.
     */
    private static class ProtocolHandler extends Handler {

        WeakReference<DestinationFragment> mContext;

        public ProtocolHandler(DestinationFragment context) {
            mContext = new WeakReference<DestinationFragment>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            DestinationFragment context = mContext.get();
            Bundle result = (Bundle) msg.obj;
            Bundle extraData = result.getBundle("extraData");

            if (extraData != null){
                String requestCmd = extraData.getString("requestCmd");

                if (requestCmd != null) {
                    // Commands other than the two destination endpoints fall through and are
                    // ignored.
                    if (requestCmd.equalsIgnoreCase(Constants.CMD_GET_DESTINATION_AREA)) {//目的地分区
                        Bundle resultData = result.getBundle("resultData");
                        if (resultData != null) {
                            if (resultData.getBoolean("state")) {
                                // Only the field's reference is swapped. The inner adapters read
                                // the fragment's field on every call, so they see the new list
                                // after notify.
                                context.destinations = resultData.getParcelableArrayList("rows");
                                context.mAreaAdapter.notifyDataSetChanged();
                            } else
                                System.out.println("handleMessage message " + resultData.getString("message"));
                        }
                    } else if (requestCmd.equalsIgnoreCase(Constants.CMD_GET_DESTINATION_RECOMMEND)) {//推荐目的地
                        Bundle resultData = result.getBundle("resultData");
                        if (resultData != null) {
                            if (resultData.getBoolean("state")) {
                                context.recommendItems = resultData.getParcelableArrayList("rows");
                                context.mFeedAdapter.notifyDataSetChanged();
                            } else
                                System.out.println("handleMessage message " + resultData.getString("message"));
                        }
                    }
                }
            }
        }
    }

    private class DestinationListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public DestinationListAdapter(Context context) {
            super();
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Skips the first two areas, so 5 destinations give 3 rows. max keeps the count at 0
            // when there are fewer than 2.
            return Math.max(destinations.size() - 2, 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the area Bundle, and nothing here relies on getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_destination_area, null);
                holder = new ViewHolder();
                holder.areaText = (TextView) convertView.findViewById(R.id.destination_area_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (destinations != null) {
                // The same offset of two as getCount, so row 0 shows destinations[2].
                Bundle area = destinations.get(position + 2);
                holder.areaText.setText(area.getString("name"));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView areaText;
        }
    }

    private class FeedListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public FeedListAdapter(Context context) {
            super();
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return recommendItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_destination_recommend, null);
                holder = new ViewHolder();
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.destination_recommend_thumb);
                holder.titleText = (TextView) convertView.findViewById(R.id.destination_recommend_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bundle item = recommendItems.get(position);
            // thumb is a path relative to IMG_URL, and BitmapUtils loads it into the recycled
            // ImageView.
            mBitmapUtils.display(holder.thumbImage, Constants.IMG_URL + item.getString("thumb"));
            holder.titleText.setText(item.getString("title"));

            return convertView;
        }

        private class ViewHolder {
            ImageView thumbImage;
            TextView titleText;
        }
    }
}
