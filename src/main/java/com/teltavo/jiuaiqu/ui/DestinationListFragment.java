/*
 * Shows one sub-area's destinations as a list and opens a tapped one in NewsDetailActivity.
 * onCreate reads the code and list number that newInstance put in the arguments, then sends the
 * list request at once with the fixed arguments "1" and "10". Replies reach ProtocolHandler only
 * while the fragment is started, because onStart registers the handler and onStop removes it,
 * under CALLBACK_DESTINATION_LIST combined with the list number. The handler swaps mListData for
 * the reply's rows and refreshes DestinationAdapter. The adapter, the handler and onItemClick all
 * read that one field.
 */
package com.teltavo.jiuaiqu.ui;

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

/**
 * One page of DestinationListActivity: the destinations of one sub-area. Its replies come under a
 * key of its own, since the pager keeps neighbouring pages alive.
 */
public class DestinationListFragment extends Fragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.destination_list_fragment_list)
    private ListView mListView;
    private ProtocolManager mProtocolManager;
    private ProtocolHandler mProtocolHandler;
    private BitmapUtils mBitmapUtils;
    private DestinationAdapter mAdapter;
    private ArrayList<Bundle> mListData = new ArrayList<>();
    /**
     * Combined with the callback constant, so each live page has its own key; it is also sent with
     * the list request.
     */
    private int mListNumber;

    /**
     * Keeps the values in the argument Bundle, which the framework restores when it recreates a
     * fragment; onCreate reads them back under the same "code" and "listNumber" keys.
     */
    public static DestinationListFragment newInstance(String code, int listNumber) {
        DestinationListFragment fragment = new DestinationListFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putInt("listNumber", listNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListNumber = getArguments().getInt("listNumber");
        mProtocolManager = ProtocolManager.getInstance();
        mProtocolHandler = new ProtocolHandler(this);
        mBitmapUtils = new BitmapUtils(getActivity());
        // The request goes out once per fragment instance, not once per view, so a view the pager
        // rebuilds shows the rows already held in mListData.
        mProtocolManager.getDestinationList(getArguments().getString("code"), mListNumber, "1", "10");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_destination_list, container, false);
        ViewUtils.inject(this, view);
        mAdapter = new DestinationAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        // Pages for lists 0 and 1 register under separate keys, so each handler gets only the
        // replies to its own request.
        mProtocolManager.registerCallback(Constants.CALLBACK_DESTINATION_LIST + mListNumber, mProtocolHandler);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pairs with the register in onStart, so the handler is registered only between start and
        // stop.
        mProtocolManager.removeCallback(Constants.CALLBACK_DESTINATION_LIST + mListNumber);
        super.onStop();
    }

    /**
     * The position indexes mListData directly because this list adds no header rows; "source"
     * names the opening screen for NewsDetailActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("source", "DestinationFragment");
        intent.putExtra("title", mListData.get(position).getString("title"));
        intent.putExtra("id", mListData.get(position).getString("id"));
        intent.setClass(getActivity(), NewsDetailActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Holds the fragment through a weak reference, so a pending reply does not keep a finished
     * fragment in memory.
     */
    private static class ProtocolHandler extends Handler {

        WeakReference<DestinationListFragment> mContext;

        public ProtocolHandler(DestinationListFragment context) {
            mContext = new WeakReference<DestinationListFragment>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            DestinationListFragment context = mContext.get();
            Bundle result = (Bundle) msg.obj;
            Bundle extraData = result.getBundle("extraData");
            // Applies only replies whose extraData names the destination-list command, matched
            // ignoring case; a reply without extraData is dropped.
            if (extraData != null && Constants.CMD_GET_DESTINATION_LIST.equalsIgnoreCase(extraData.getString("requestCmd"))) {
                Bundle resultData = result.getBundle("resultData");
                if (resultData != null) {
                    if (resultData.getBoolean("state")) {
                        // Replaces the list object instead of filling it; the adapter reads the
                        // outer field on every call, so it sees the new rows after
                        // notifyDataSetChanged.
                        context.mListData = resultData.getParcelableArrayList("rows");
                        context.mAdapter.notifyDataSetChanged();
                    } else
                        System.out.println("handleMessage message " + resultData.getString("message"));
                }
            }
        }
    }

    /**
     * Reads mListData and mBitmapUtils from the enclosing fragment; getItem and getItemId both
     * just return the position.
     */
    private class DestinationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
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
                // Inflates a row only when no recycled view is offered, and caches its holder as
                // the tag so that recycled rows skip findViewById.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_destination_list, null);
                holder = new ViewHolder();
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.destination_list_thumb);
                holder.titleText = (TextView) convertView.findViewById(R.id.destination_list_title);
                holder.subTitleText = (TextView) convertView.findViewById(R.id.destination_list_sub_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bundle item = mListData.get(position);
            // The row's thumb string is appended to IMG_URL, so it is a path under that base;
            // BitmapUtils loads the result into the image view.
            mBitmapUtils.display(holder.thumbImage, Constants.IMG_URL + item.getString("thumb"));
            holder.titleText.setText(item.getString("title"));
            holder.subTitleText.setText(item.getString("subTitle"));
            return convertView;
        }

        private class ViewHolder {
            ImageView thumbImage;
            TextView titleText;
            TextView subTitleText;
        }
    }
}
