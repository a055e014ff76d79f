/*
 * Checks that ComplaintActivity validates content first, then name, then phone, showing one toast
 * per failed check, and that a valid form shows the success toast and finishes the activity.
 */
package com.teltavo.jiuaiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltavo.jiuaiqu.ui.ComplaintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ComplaintActivityTest extends AppTest {

    @Test
    public void checksContentNameAndPhoneInOrderThenSubmits() {
        ComplaintActivity complaint = Robolectric.setupActivity(ComplaintActivity.class);
        type(complaint, R.id.complaint_name_edit, "张三");
        type(complaint, R.id.complaint_phone_edit, "13812345678");
        click(complaint, R.id.complaint_btn);
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        type(complaint, R.id.complaint_content_edit, "导游强制购物");
        type(complaint, R.id.complaint_name_edit, "");
        type(complaint, R.id.complaint_phone_edit, "");
        click(complaint, R.id.complaint_btn);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(complaint, R.id.complaint_name_edit, "张三");
        click(complaint, R.id.complaint_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(complaint, R.id.complaint_phone_edit, "12812345678");
        click(complaint, R.id.complaint_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(complaint.isFinishing());
        type(complaint, R.id.complaint_phone_edit, "17712345678");
        click(complaint, R.id.complaint_btn);
        assertEquals("提交成功,感谢你的关注", ShadowToast.getTextOfLatestToast());
        assertTrue(complaint.isFinishing());
    }
}
