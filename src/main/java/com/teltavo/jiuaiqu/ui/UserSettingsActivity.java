/*
 * Shows the logged-in user's profile as a fixed five-row list and offers a logout button. The user
 * data is read once in onCreate through Utils.getUserInfo and kept in userInfo, which the inner
 * adapter reads directly when it fills each row. Logging out sets only the userInfo_isLogin
 * preference to false and closes the screen.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Utils;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_user_settings)
public class UserSettingsActivity extends Activity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.user_settings_list)
    private ListView mListView;

    /**
     * Filled once in onCreate and never reloaded, so changes made elsewhere show up only when the
     * activity is created again.
     */
    private Bundle userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        userInfo = Utils.getUserInfo(this);
        mListView.setAdapter(new UserSettingsAdapter(this));
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(R.id.user_settings_back_btn)
    public void backBtnClick(View view)  {
        finish();
    }

    @OnClick(R.id.user_settings_logout_btn)
    public void logoutBtnClick(View view) {
        // Only the login flag changes; the stored name, password and data written at registration
        // stay in the preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean("userInfo_isLogin", false);
        settingsEditor.commit();
        finish();
    }

    private class UserSettingsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * The adapter reaches the activity's userInfo through this reference each time it builds a
         * row.
         */
        WeakReference<UserSettingsActivity> mContext;

        public UserSettingsAdapter(UserSettingsActivity context) {
            mContext = new WeakReference<UserSettingsActivity>(context);
            mInflater = LayoutInflater.from(mContext.get());
        }

        @Override
        public int getCount() {
            // The count is fixed at five rows to match switch cases 0 to 4 in getView.
            return 5;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data objects, so the position itself serves as both item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            UserSettingsActivity context = mContext.get();
            // A new row view is inflated only when the list has none to recycle; its child views
            // are cached in a ViewHolder tag so findViewById runs once per view.
            if (view == null) {
                view = mInflater.inflate(R.layout.list_item_user_settings, null);
                holder = new ViewHolder();
                holder.userHeader = (ImageView) view.findViewById(R.id.user_settings_userheader);
                holder.titleText = (TextView) view.findViewById(R.id.user_settings_title);
                holder.contentText = (TextView) view.findViewById(R.id.user_settings_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Visibility is reset on every call because a recycled view may come from row 0, where
            // the image is shown and the title hidden.
            holder.userHeader.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    // Row 0 is the avatar row: it shows the image in place of a title.
                    holder.userHeader.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.GONE);
                    holder.contentText.setText("头像设置");
                    break;
                case 1:
                    holder.titleText.setText("用户名");
                    // Rows 1 to 4 each pair a fixed label with one value from userInfo, read under
                    // the keys userLoginName, userName, userRegisterEmail and userRegisterPhone.
                    holder.contentText.setText(context.userInfo.getString("userLoginName"));
                    break;
                case 2:
                    holder.titleText.setText("昵称");
                    holder.contentText.setText(context.userInfo.getString("userName"));
                    break;
                case 3:
                    holder.titleText.setText("邮箱");
                    holder.contentText.setText(context.userInfo.getString("userRegisterEmail"));
                    break;
                case 4:
                    holder.titleText.setText("手机号");
                    holder.contentText.setText(context.userInfo.getString("userRegisterPhone"));
                    break;
            }
            return view;
        }

        private class ViewHolder {
            ImageView userHeader;

            TextView titleText;

            TextView contentText;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
