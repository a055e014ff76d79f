/*
 * Shows a complaint form whose fields are checked when the submit button is tapped. xUtils injects
 * the layout, the fields and the click handler. Checks run in the order content, name, phone, and
 * only the first failure is shown as a toast. When all pass, a success toast is shown and the
 * screen closes. The email and QQ fields are not checked.
 */
package com.teltavo.jiuaiqu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavo.jiuaiqu.R;
import com.teltavo.jiuaiqu.core.Utils;

@ContentView(R.layout.activity_complaint)
public class ComplaintActivity extends Activity{

    @ViewInject(R.id.complaint_content_edit) private EditText mContentEdit;
    @ViewInject(R.id.complaint_name_edit) private EditText mNameEdit;
    @ViewInject(R.id.complaint_phone_edit) private EditText mPhoneEdit;
    @ViewInject(R.id.complaint_email_edit) private EditText mEmailEdit;
    @ViewInject(R.id.complaint_qq_edit) private EditText mQQEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any click, because the @ViewInject fields and the @OnClick binding are
        // only set up here.
        ViewUtils.inject(this);

    }

    @OnClick(R.id.complaint_btn)
    public void complaintSubmitBtnClick(View v) {
        String phoneNum = mPhoneEdit.getText().toString();
        if (TextUtils.isEmpty(mContentEdit.getText().toString())) {
            Toast.makeText(ComplaintActivity.this, "请输入投诉内容", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
            Toast.makeText(ComplaintActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNum) || !Utils.validatePhoneNum(phoneNum)) {
            Toast.makeText(ComplaintActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ComplaintActivity.this, "提交成功,感谢你的关注", Toast.LENGTH_SHORT).show();
            ComplaintActivity.this.finish();
        }
    }
}
