/*
 * Collects feedback text and a contact detail, checks both, and posts them to the feedback
 * endpoint along with the app version and a device description string. onClick checks the two
 * fields in order and calls sendData only when both pass. A code 1 reply shows a thank-you toast
 * and closes the screen. Other codes go to the application's checkCode, and bad or failed replies
 * show a request-failure toast.
 */
package com.branovo.spark.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.AbWifiUtil;
import com.spark.util.AppUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.util.SparkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 *
 */
public class FeedbackActivity extends SparkBaseActivity implements
        View.OnClickListener {
    private Button mBtSend;
    private EditText mEtBackContent, mEtContactType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                //点击发送
                String strContent = mEtBackContent.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty.
                if (strContent.length() <= 0)
                    AbToastUtil.showToast(FeedbackActivity.this, "反馈意见不能为空");
                else {
                    String strContactType = mEtContactType.getText().toString()
                            .trim();
                    if (strContactType.length() <= 0)
                        AbToastUtil.showToast(FeedbackActivity.this, "联系方式不能为空");
                    else {
                        // The contact text must have at least 5 characters after trimming: 4 is
                        // rejected with a toast, 5 is sent.
                        if (strContactType.length() < 5) {
                            AbToastUtil.showToast(FeedbackActivity.this,
                                    "请输入正确联系方式！");
                            return;
                        }
                        sendData(strContent, strContactType);
                    }
                }
            default:
                break;
        }
    }

    /**
     * 发送反馈意见给服务器
     *
     * @param strContent     反馈内容
     * @param strContactType 联系方式
     */
    private void sendData(String strContent, String strContactType) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("description", strContent);
        // version comes from SparkUtil and device from getDeviceModel. The contact detail is sent
        // under the key address.
        map.put("version", SparkUtil.getDeviceVersion(this));
        map.put("device", getDeviceModel());
        map.put("address", strContactType);
        SparkApplication.getInstance().httpRequest("user/feed/", map,
                new AbStringHttpResponseListener() {
                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil
                                    .checkResponse(content);
                            if (strResult != null) {
                                JSONObject jsonResult = new JSONObject(strResult);
                                int code = jsonResult.getInt("code");
                                if (code == 1) {
                                    AbToastUtil.showToast(FeedbackActivity.this,
                                            "提交成功，感谢您的宝贵意见");
                                    // The screen closes only on code 1. Otherwise it stays open
                                    // with the typed text, so the user can send again.
                                    finish();
                                } else
                                    SparkApplication.getInstance().checkCode(code);
                            } else
                                AbToastUtil.showToast(FeedbackActivity.this,
                                        R.string.request_failure);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            AbToastUtil.showToast(FeedbackActivity.this,
                                    R.string.request_failure);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // A network failure shows the same generic toast as a parse error, not the
                        // server's text.
                        AbToastUtil.showToast(FeedbackActivity.this,
                                R.string.request_failure);
                    }

                });
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.feedback_activity);
    }

    @Override
    public void initView() {
        // Only the send button gets this click listener, so onClick's switch sees bt_send only.
        initTitleBar(R.string.feedback, null);
        mEtBackContent = (EditText) findViewById(R.id.et_feedback);
        mEtContactType = (EditText) findViewById(R.id.et_contact_type);
        mBtSend = (Button) findViewById(R.id.bt_send);
        mBtSend.setOnClickListener(this);
    }

    /**
     * 获取设备型号
     */
    public String getDeviceModel() {
        // Returns the model, the OS release and the network type, e.g. MODEL[9][wifi] for a Wi-Fi
        // device on Android 9. The Wi-Fi check runs after the mobile check, so wifi wins when both
        // are true, and the last bracket is empty when neither is.
        String model = Build.MODEL;
        // 获取android当前版本号
        String release = Build.VERSION.RELEASE;
        String strNetType = "";
        if (AppUtil.isMobile(this))
            strNetType = "3g";
        if (AbWifiUtil.isWifiConnectivity(this))
            strNetType = "wifi";
        return model + "[" + release + "]" + "[" + strNetType + "]";
    }
}
