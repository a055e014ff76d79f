/*
 * Builds the user tab: a header with avatar, name and a login button, and a grid of six action
 * icons. onCreateView fills the actions array with drawable ids and binds the grid adapter, which
 * gives each cell a click listener chosen by its position. onStart reads the "userInfo_isLogin"
 * flag from the default SharedPreferences to show either the name and avatar or the login button.
 * Cells 0, 1, 2 and 5 open favorites, comments, orders and settings when that flag is set, and the
 * login screen otherwise. Cells 3 and 4 open NewsDetailActivity with a fixed title and a URL
 * constant, with no login check.
 */
package com.teltavo.jiuaiqu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.ui.ex.RoundImageView;

public class UserFragment extends Fragment {

    @ViewInject(R.id.user_header)
    private RoundImageView mUserHeader;

    @ViewInject(R.id.user_name_text)
    private TextView mUserNameText;

    @ViewInject(R.id.user_login_btn)
    private Button mLoginBtn;

    @ViewInject(R.id.user_grid_view)
    private GridView mGridView;

    /**
     * Set in onStart for the header only; the grid's listeners read the preference again at click
     * time.
     */
    private boolean isLogin;

    /**
     * Six drawable ids, filled in onCreateView; its length fixes the grid's cell count, and index
     * i is the icon for the action at position i.
     */
    private int[] actions = new int[6];

    /*
     * BaseAdapter
     */
    private class UserListAdapter extends BaseAdapter {

        /**
         * Used both for inflating cells and for opening the default SharedPreferences when a cell
         * is clicked.
         */
        private Context mContext;
        private LayoutInflater mInflater;

        public UserListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Always 6, the array length, whether or not onCreateView has filled the ids yet.
            return actions.length;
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
            // New cells are inflated and their button is cached in a ViewHolder on the tag.
            // Recycled cells reuse it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item_user, null);
                holder = new ViewHolder();
                holder.btn = (ImageButton) convertView.findViewById(R.id.user_action_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set again on every call, because a recycled cell may still hold the
            // listener of another position. Positions 0 to 5 are all handled below, so each cell's
            // earlier listener is replaced.
            holder.btn.setImageResource(actions[position]);
            if (position == 0) {
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The flag is read when clicked rather than when the cell is built, so a
                        // login completed after the grid was drawn is honoured without rebuilding
                        // it. The same check guards positions 1, 2 and 5.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean isLogin = prefs.getBoolean("userInfo_isLogin", false);

                        Intent intent = new Intent();
                        if (isLogin) {
                            intent.setClass(getActivity(), UserFavoriteActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            intent.setClass(getActivity(), UserLoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if (position == 1) {
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean isLogin = prefs.getBoolean("userInfo_isLogin", false);

                        Intent intent = new Intent();
                        if (isLogin) {
                            // Same pattern as position 0, but a logged-in user is sent to the
                            // comments list.
                            intent.setClass(getActivity(), UserCommentsActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            intent.setClass(getActivity(), UserLoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if (position == 2) {
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean isLogin = prefs.getBoolean("userInfo_isLogin", false);

                        Intent intent = new Intent();
                        if (isLogin) {
                            // A logged-in user goes to UserOrderActivity.
                            intent.setClass(getActivity(), UserOrderActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            intent.setClass(getActivity(), UserLoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if (position == 5) {
                // Position 5 is the settings cell. It is checked before 3 and 4 in this chain, but
                // each position matches only one branch, so the order makes no difference.
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean isLogin = prefs.getBoolean("userInfo_isLogin", false);

                        Intent intent = new Intent();
                        if (isLogin) {
                            intent.setClass(getActivity(), UserSettingsActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            intent.setClass(getActivity(), UserLoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if (position == 3) {
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // No login check here. NewsDetailActivity gets a "url" extra from
                        // Constants instead of an item id, plus a fixed title and "source".
                        Intent intent = new Intent();
                        intent.putExtra("source", "User");
                        intent.putExtra("title", "联系我们");
                        intent.putExtra("url", Constants.CMD_CONTACT_US);
                        intent.setClass(getActivity(), NewsDetailActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            } else if (position == 4) {
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same as position 3 but with the about page's constant and title.
                        Intent intent = new Intent();
                        intent.putExtra("source", "User");
                        intent.putExtra("title", "关于我们");
                        intent.putExtra("url", Constants.CMD_ABOUT_US);
                        intent.setClass(getActivity(), NewsDetailActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {

            ImageButton btn;
        }
    }

    /*
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the view is returned to the framework, and injection
        // is done against it because a fragment has no content view of its own.
        View view = inflater.inflate(R.layout.fragment_tab_user, container, false);
        ViewUtils.inject(this, view);

        // The order here decides which icon sits on which action cell in getView; swapping two
        // lines swaps icons without swapping actions.
        actions[0] = R.drawable.icon_me_14;
        actions[1] = R.drawable.icon_me_12;
        actions[2] = R.drawable.icon_me_3;
        actions[3] = R.drawable.icon_me_9;
        actions[4] = R.drawable.icon_me_10;
        actions[5] = R.drawable.icon_me_13;

        // Set after the ids are filled so the first getView finds real drawable ids.
        mGridView.setAdapter(new UserListAdapter(getActivity()));
        mLoginBtn.setText("点击登录/注册");

        return view;
    }

    /*
     * onStart
     */
    @Override
    public void onStart() {

        // Runs every time the fragment starts, so returning from the login screen refreshes the
        // header from the flag that screen stores.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isLogin = prefs.getBoolean("userInfo_isLogin", false);

        if (isLogin) {
            mLoginBtn.setVisibility(View.GONE);
            mUserNameText.setVisibility(View.VISIBLE);
            // The displayed name is the "userInfo_name" value, which UserLoginActivity saves on a
            // successful login.
            mUserNameText.setText(prefs.getString("userInfo_name", null));
            mUserHeader.setVisibility(View.VISIBLE);
        } else {
            mUserNameText.setVisibility(View.GONE);
            mUserHeader.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    /*
     * loginBtnClick
     */
    @OnClick(R.id.user_login_btn)
    public void loginBtnClick(View button) {

        // Opens the login screen the same way the grid does for a logged-out user.
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserLoginActivity.class);
        getActivity().startActivity(intent);
    }

}
