/*
 * Login screen: the user types a name and password, and loginBtnClick keeps them in fields and
 * sends them through ProtocolManager.userLogin. ProtocolHandler, registered under
 * CALLBACK_USER_LOGIN from onStart to onStop, reacts to the CMD_USER_LOGIN reply. On success it
 * writes the login flag, name, optional password and raw reply data to the default
 * SharedPreferences, then closes the screen. onStart fills the name, and the password when the
 * remember box was set last time, from those same keys. UserFragment reads the same
 * "userInfo_isLogin" and "userInfo_name" keys.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;

import java.lang.ref.WeakReference;

/*
 * 用户登录页面
 */
@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends Activity {

    

    @ViewInject(R.id.user_login_user_name)
    private EditText mUserNameEdit;

    @ViewInject(R.id.user_login_password)
    private EditText mPasswordEdit;

    @ViewInject(R.id.user_login_remember_password)
    private CheckBox mRememberPasswordCheck;

    // Protocol
    private ProtocolHandler mProtocolHandler;
    /**
     * The shared instance that sends the login request and delivers its reply to mProtocolHandler.
     */
    private ProtocolManager mProtocolManager;

    /**
     * Captured when the button is pressed, so the handler saves the values that were actually sent
     * even if the fields change before the reply.
     */
    private String userName;
    private String password;

    /*
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        mProtocolManager = ProtocolManager.getInstance();
        mProtocolHandler = new ProtocolHandler(this);
    }

    /*
     * OnStart
     */
    @Override
    protected void onStart() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An already logged-in user is sent away. finish only asks for the screen to close, so the
        // rest of onStart still runs.
        boolean isLogin = prefs.getBoolean("userInfo_isLogin", false);

        if (isLogin) {
            finish();
        }

        mUserNameEdit.setText(prefs.getString("userInfo_name", null));

        // The password is prefilled, and the box checked, only when the last successful login had
        // remember set.
        if (prefs.getBoolean("userInfo_isRemember", false)) {
            mPasswordEdit.setText(prefs.getString("userInfo_password", null));
            mRememberPasswordCheck.setChecked(true);
        }

        // Registered before super.onStart and removed in onStop under the same key.
        mProtocolManager.registerCallback(Constants.CALLBACK_USER_LOGIN, mProtocolHandler);
        super.onStart();
    }

    /*
     * OnStop
     */
    @Override
    protected void onStop() {

        mProtocolManager.removeCallback(Constants.CALLBACK_USER_LOGIN);
        super.onStop();
    }

    /*
     * backBtnClick
     */
    @OnClick(R.id.user_login_back_btn)
    public void backBtnClick(View button) {

        finish();
    }

    /*
     * HTTP Handler
     */
    private static class ProtocolHandler extends Handler {

        WeakReference<UserLoginActivity> mContext;

        public ProtocolHandler(UserLoginActivity context) {
            this.mContext = new WeakReference<UserLoginActivity>(context);
        }

        // 处理接收的消息
        @Override
        public void handleMessage(Message msg) {

            // Replies are filtered the same way as in the list screens: "extraData" must name
            // CMD_USER_LOGIN, and "resultData" holds the result.
            UserLoginActivity currentContext = mContext.get();
            Bundle bundle = (Bundle) msg.obj;
            bundle = bundle.getBundle("extraData");
            if (bundle != null) {

                String requestCmd = bundle.getString("requestCmd");
                if (requestCmd != null && requestCmd.equalsIgnoreCase(Constants.CMD_USER_LOGIN)) {

                    bundle = (Bundle) msg.obj;
                    bundle = bundle.getBundle("resultData");
                    if (bundle != null) {

                        if (bundle.getBoolean("state")) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentContext);
                            SharedPreferences.Editor prefsEditor = prefs.edit();

                            // The checkbox is read when the reply arrives, not when the button was
                            // pressed.
                            boolean isRemember = currentContext.mRememberPasswordCheck.isChecked();
                            prefsEditor.putBoolean("userInfo_isRemember", isRemember);
                            prefsEditor.putString("userInfo_name", currentContext.userName);
                            // When remember is off, any earlier saved password is removed, so
                            // onStart no longer prefills one.
                            if (isRemember) {
                                prefsEditor.putString("userInfo_password", currentContext.password);
                            } else {
                                prefsEditor.remove("userInfo_password");
                            }
                            // This flag is what UserFragment and onStart here test to treat the
                            // user as logged in.
                            prefsEditor.putBoolean("userInfo_isLogin", true);
                            prefsEditor.putString("userInfo_data", bundle.getString("rawData"));
                            // commit writes synchronously, so the values are stored before finish
                            // returns control to the previous screen.
                            prefsEditor.commit();
                            currentContext.finish();
                        } else {
                            // On failure the message is only printed and the screen stays open for
                            // another try.
                            System.out.println("handleMessage message " + bundle.getString("message"));
                        }
                    }
                }
            }
        }
    }

    /*
     * loginBtnClick
     */
    @OnClick(R.id.user_login_session_btn)
    public void loginBtnClick(View button) {

        userName = mUserNameEdit.getText().toString();
        password = mPasswordEdit.getText().toString();
        // Both fields are read again here, so the request carries the same text just stored in
        // userName and password.
        mProtocolManager.userLogin(mUserNameEdit.getText().toString(), mPasswordEdit.getText().toString());
    }

    /*
     * 点击注册按钮
     */
    @OnClick(R.id.user_login_register_btn)
    public void registerBtnClick(View button) {

        // Opens registration without closing this screen, so going back returns here.
        Intent intent = new Intent();
        intent.setClass(this, UserRegisterActivity.class);
        startActivity(intent);
    }
}
