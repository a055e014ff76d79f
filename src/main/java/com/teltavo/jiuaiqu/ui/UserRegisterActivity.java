/*
 * Lets a user register with a phone number, an SMS validation code, an email and a password, then
 * stores the new login state in the default shared preferences and closes. The activity sends
 * requests through the shared ProtocolManager and gets replies back through ProtocolHandler, which
 * is registered under the register callback key only between onStart and onStop. Asking for a code
 * starts a Timer whose background ticks are passed to TimerHandler on the UI thread, and
 * TimerHandler drives a per-second countdown that keeps the code button disabled until it runs
 * out.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Constants;
import com.teltavo.jiuaiqu.core.ProtocolManager;
import com.teltavo.jiuaiqu.core.Utils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_user_register)
public class UserRegisterActivity extends Activity {

    @ViewInject(R.id.user_register_phone)
    private EditText mPhoneEdit;

    @ViewInject(R.id.user_register_get_validate_code_btn)
    private Button mValidateCodeBtn;

    @ViewInject(R.id.user_register_validate_code)
    private EditText mValidateCodeEdit;

    @ViewInject(R.id.user_register_email)
    private EditText mEmailEdit;

    @ViewInject(R.id.user_register_password)
    private EditText mPasswordEdit;

    @ViewInject(R.id.user_register_confirm)
    private EditText mConfirmEdit;

    private ProtocolManager mProtocolManager;

    private ProtocolHandler mProtocolHandler;

    private Timer mTimer;

    /**
     * Seconds left before another code may be requested: set to 60 on each request and lowered by
     * one on every timer tick, so it ends at -1 after the button is re-enabled.
     */
    private int timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject fields and the @OnClick methods, so it
        // must run before any of those fields are touched.
        ViewUtils.inject(this);

        mProtocolManager = ProtocolManager.getInstance();
        // The handler is created once here and reused for every onStart registration.
        mProtocolHandler = new ProtocolHandler(this);

    }

    @Override
    protected void onStart() {
        // Replies that arrive under this key are routed to mProtocolHandler only while the
        // activity is started; onStop removes the key again.
        mProtocolManager.registerCallback(Constants.CALLBACK_USER_REGISTER, mProtocolHandler);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mProtocolManager.removeCallback(Constants.CALLBACK_USER_REGISTER);
        super.onStop();
    }

    @OnClick(R.id.user_register_back_btn)
    public void backBtnClick(View view) {
        finish();
    }

    @OnClick(R.id.user_register_get_validate_code_btn)
    public void getValidateCodeBtnClick(View view) {
        // An invalid phone number does nothing at all: no request is sent and no countdown starts.
        if (Utils.validatePhoneNum(mPhoneEdit.getText().toString())) {
            mProtocolManager.sendValidateCode(mPhoneEdit.getText().toString());
            timeout = 60;
            // The handler is built here on the UI thread, so its messages are handled on the main
            // looper even though the timer task posts them from the Timer's own thread.
            final TimerHandler handler = new TimerHandler(this);
            // A running timer is cancelled first so that two tasks never both lower timeout.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // Zero delay with a 1000 ms period makes the first tick immediate: the button shows 60
            // at once, 1 after 59 s, and is re-enabled on the tick at 60 s.
            mTimer.schedule(task,0, 1000);
        }
    }

    @OnClick(R.id.user_register_user_agreements_btn)
    public void userAgreementsBtnClick(View view) {
        Intent intent = new Intent();
        // NewsDetailActivity reads these three extras to choose its source, title and page
        // address.
        intent.putExtra("source", "User");
        intent.putExtra("title", "就爱去用户协议");
        intent.putExtra("url", Constants.CMD_USER_REGISTER_AGREEMENTS);
        intent.setClass(this, NewsDetailActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.user_register_btn)
    public void registerBtnClick(View view) {
        String phoneNum = mPhoneEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        String email = mEmailEdit.getText().toString();
        String validateCode = mValidateCodeEdit.getText().toString();
        // All four checks must pass: a valid phone number, a non-empty code, a non-empty email and
        // a password equal to its confirmation; otherwise the failure is only logged.
        if (Utils.validatePhoneNum(phoneNum) && !TextUtils.isEmpty(validateCode) &&
                !TextUtils.isEmpty(email) && password.equals(mConfirmEdit.getText().toString())) {
            // The result comes back later through ProtocolHandler as a CMD_USER_REGISTER reply.
            mProtocolManager.userRegister(phoneNum, email, password, validateCode);
        } else {
            System.out.println("register validate failed");
        }
    }

    private static class TimerHandler extends Handler {

        /**
         * A weak reference, so ticks still queued after the activity has gone do not keep it in
         * memory; once it has been collected, ticks are ignored.
         */
        WeakReference<UserRegisterActivity> mContext;

        public TimerHandler(UserRegisterActivity context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 is handled, which is the only value the timer task sends.
                case 1:
                    UserRegisterActivity context = mContext.get();
                    if (context != null) {
                        context.updateValidateCodeBtn();
                    }
                    break;
            }
        }
    }

    // Called once per second: counts down the resend delay, re-enabling the button when it runs out
    public final void updateValidateCodeBtn() {
        // Once the count reaches zero the timer is stopped and the button gets its normal label
        // back; otherwise it stays disabled and shows the remaining seconds.
        if (timeout <= 0) {
            mTimer.cancel();
            mValidateCodeBtn.setEnabled(true);
            mValidateCodeBtn.setText(R.string.register_get_validate_code_btn);
        } else {
            mValidateCodeBtn.setEnabled(false);
            mValidateCodeBtn.setText(timeout + "秒后重新发送");
        }
        timeout--;
    }


    private static class ProtocolHandler extends Handler {

        WeakReference<UserRegisterActivity> mContext;

        public ProtocolHandler(UserRegisterActivity context) {
            mContext =  new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            UserRegisterActivity context = mContext.get();
            // The message object must be a Bundle holding an "extraData" bundle with "requestCmd"
            // and a "resultData" bundle with "state", "message" and, on register success,
            // "rawData".
            Bundle msgData = (Bundle)msg.obj;
            Bundle extraData = msgData.getBundle("extraData");
            if (extraData != null) {
                String requestCmd = extraData.getString("requestCmd");
                if (requestCmd != null) {
                    // The command is matched case-insensitively to tell a code-request reply from
                    // a registration reply.
                    if (requestCmd.equalsIgnoreCase(Constants.CMD_SEND_VALIDATE_CODE)) {
                        Bundle resultData = msgData.getBundle("resultData");
                        if (resultData != null) {
                            boolean isSuccess = resultData.getBoolean("state");
                            if (isSuccess) {
                                // The code goes to the phone only; the server checks it at registration.
                            } else {
                                System.out.println("handleMessage message " + resultData.getString("message"));
                            }
                        }
                    } else if (requestCmd.equalsIgnoreCase(Constants.CMD_USER_REGISTER)) {
                        Bundle resultData = msgData.getBundle("resultData");
                        if (resultData != null) {
                            boolean isSuccess = resultData.getBoolean("state");
                            if (isSuccess) {
                                // On success the phone number is stored as the login name along
                                // with the password and the raw server data, and the user is
                                // marked as logged in without "remember"; commit writes
                                // synchronously before the activity closes.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor settingsEditor = settings.edit();
                                settingsEditor.putBoolean("userInfo_isRemember", false);
                                settingsEditor.putString("userInfo_name", context.mPhoneEdit.getText().toString());
                                settingsEditor.putString("userInfo_password", context.mPasswordEdit.getText().toString());
                                settingsEditor.putBoolean("userInfo_isLogin", true);
                                settingsEditor.putString("userInfo_data", resultData.getString("rawData"));
                                settingsEditor.commit();
                                context.finish();
                            } else {
                                System.out.println("handleMessage message " + resultData.getString("message"));
                            }
                        }
                    }
                }
            }
        }
    }
}
