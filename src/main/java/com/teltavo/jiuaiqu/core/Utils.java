/*
 * Static helpers for the user profile and login flags kept in the default SharedPreferences, for
 * phone number checks and for dp/px conversion. parseUserInfoJson turns the server's user JSON
 * into nested Bundles. getUserInfo runs it on the stored "userInfo_data" text and returns only the
 * inner "data" Bundle. isLogin does not look at that JSON; it reads three separate preference
 * keys. ComplaintActivity relies on validatePhoneNum for its phone check.
 */
package com.teltavo.jiuaiqu.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Copies message and state from the top level, then every field of data, with createTime and
     * lastModifyTime each in their own Bundle. data and both time fields are read with getString
     * and parsed again, which works whether they arrive as nested objects or as JSON text. A
     * missing key or wrong type throws JSONException, which is caught below. The result is
     * therefore never null, but it may hold less than the full set of fields.
     */
    public static Bundle parseUserInfoJson(String response) {
        Bundle userInfo = new Bundle();
        try {
            JSONObject rootObject = new JSONObject(response);

            userInfo.putString("message", rootObject.getString("message"));
            userInfo.putBoolean("state", rootObject.getBoolean("state"));

            JSONObject dataObject = new JSONObject(rootObject.getString("data"));
            Bundle data = new Bundle();
            JSONObject timeObject = new JSONObject(dataObject.getString("createTime"));
            Bundle time = new Bundle();
            time.putLong("nanos", timeObject.getLong("nanos"));
            time.putLong("time", timeObject.getLong("time"));
            time.putInt("minutes", timeObject.getInt("minutes"));
            time.putInt("seconds", timeObject.getInt("seconds"));
            time.putInt("hours", timeObject.getInt("hours"));
            time.putInt("month", timeObject.getInt("month"));
            time.putInt("year", timeObject.getInt("year"));
            time.putInt("timezoneOffset", timeObject.getInt("timezoneOffset"));
            time.putInt("day", timeObject.getInt("day"));
            time.putInt("date", timeObject.getInt("date"));

            data.putBundle("createTime", time);
            data.putString("userFrom", dataObject.getString("userFrom"));
            data.putString("userRegisterPhone", dataObject.getString("userRegisterPhone"));
            data.putString("userRegisterEmail", dataObject.getString("userRegisterEmail"));
            data.putString("userHeadImage", dataObject.getString("userHeadImage"));
            data.putString("userLoginName", dataObject.getString("userLoginName"));
            data.putInt("userState", dataObject.getInt("userState"));
            data.putString("id", dataObject.getString("id"));
            data.putString("lastModifyTimeString", dataObject.getString("lastModifyTimeString"));
            data.putString("userStateString", dataObject.getString("userStateString"));
            data.putString("userLoginPassword", dataObject.getString("userLoginPassword"));
            data.putString("lastModifyTimeStringYYYYMMdd", dataObject.getString("lastModifyTimeStringYYYYMMdd"));
            data.putInt("priority", dataObject.getInt("priority"));
            data.putString("createTimeStringYYYYMMdd", dataObject.getString("createTimeStringYYYYMMdd"));
            data.putString("userName", dataObject.getString("userName"));
            data.putString("createTimeString", dataObject.getString("createTimeString"));

            JSONObject lastModifyTimeObject = new JSONObject(dataObject.getString("lastModifyTime"));
            Bundle modifyTime = new Bundle();
            modifyTime.putLong("nanos", lastModifyTimeObject.getLong("nanos"));
            modifyTime.putLong("time", lastModifyTimeObject.getLong("time"));
            modifyTime.putInt("minutes", lastModifyTimeObject.getInt("minutes"));
            modifyTime.putInt("seconds", lastModifyTimeObject.getInt("seconds"));
            modifyTime.putInt("hours", lastModifyTimeObject.getInt("hours"));
            modifyTime.putInt("month", lastModifyTimeObject.getInt("month"));
            modifyTime.putInt("year", lastModifyTimeObject.getInt("year"));
            modifyTime.putInt("timezoneOffset", lastModifyTimeObject.getInt("timezoneOffset"));
            modifyTime.putInt("day", lastModifyTimeObject.getInt("day"));
            modifyTime.putInt("date", lastModifyTimeObject.getInt("date"));
            data.putBundle("lastModifyTime", modifyTime);

            // data is attached only after every field has parsed, so after a failure the result
            // has no "data" key.
            userInfo.putBundle("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            // This overwrites any state already copied, so callers see false after any parse
            // failure, even if the server sent true.
            userInfo.putBoolean("state", false);
        }
        return userInfo;
    }

    /**
     * matches() must cover the whole string, so exactly 11 digits are needed, starting with 1 and
     * then 3 to 9. "13812345678" passes, while "12812345678" and "+8613812345678" fail.
     */
    public static boolean validatePhoneNum(String phoneNum) {
        String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Null and "" both count as empty and are rejected before the regex runs.
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            return phoneNum.matches(telRegex);
        }
    }

    /**
     * Returns null when nothing is stored. It also returns null when the stored text fails to
     * parse, because parseUserInfoJson then never adds "data".
     */
    public static Bundle getUserInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userInfoStr = prefs.getString("userInfo_data", null);
        if (userInfoStr == null) {
            return null;
        }
        return parseUserInfoJson(userInfoStr).getBundle("data");
    }

    public static boolean isLogin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userName = prefs.getString("userInfo_name", null);
        String userPassword = prefs.getString("userInfo_password", null);
        boolean isLogin = prefs.getBoolean("userInfo_isLogin", false);

        // All three must hold: a non-empty name, a non-empty password and a true flag. A missing
        // key counts as logged out.
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword) && isLogin;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int Dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values; for example, 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5px. Negative values are truncated
        // toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int Px2Dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as Dp2Px; for example, 7px at density 2 gives 3.5 + 0.5 = 4.0, which
        // becomes 4dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
