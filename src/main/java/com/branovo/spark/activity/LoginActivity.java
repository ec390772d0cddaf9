/*
 * Signs a user in with a phone number and password. initView wires the login button to login(),
 * which validates the input and posts it to "user/login/" through the application-wide HTTP
 * helper. On a success code, the returned user is saved to storage and to the shared
 * SparkConstant.userInfo field, then HomeActivity opens. Every other outcome ends with a toast and
 * no navigation. setView must run before initView, because findViewById only finds views after the
 * layout is set.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.StringUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.ApiSecurityUtils;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SparkBaseActivity implements View.OnClickListener {
    private Button mBtLogin;
    private ClearEditText er_login_name;
    private EditText et_password;

    /**
     * Kept as fields because the asynchronous success callback reads them after login() returns;
     * password holds the value returned by ApiSecurityUtils, and that value is what gets stored in
     * LoginUser.
     */
    private String mobile = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
        }
    }

    /**
     * Checks run in order: empty phone, then empty password value, then phone length, and only
     * input that passes all three sends a request. For example, a 10-character phone such as
     * "1380013800" stops at the length check with a toast.
     */
    private void login() {
        // The phone text is not trimmed, so surrounding spaces count toward the 11-character check
        // and are sent as typed.
        mobile = er_login_name.getText().toString();
        // The password is trimmed before it is encrypted, so leading and trailing spaces never
        // reach the server.
        password = ApiSecurityUtils.encryptUserPwd(et_password.getText().toString().trim());
        if (StringUtil.isEmpty(mobile)) {
            AbToastUtil.showToast(LoginActivity.this, "请填写手机号");
        } else if (StringUtil.isEmpty(password)) {
            AbToastUtil.showToast(LoginActivity.this, "请填写密码");
        } else if (mobile.length() != 11) {
            AbToastUtil.showToast(LoginActivity.this, "请填写正确的手机号");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("phonenumber", mobile);//登陆的手机号
            map.put("type", 1);//手机号登陆
            map.put("userpwd", password);//密码
            // The progress dialog opened here is hidden in onFinish, and also in the JSON error
            // path below.
            showProgress("", "请稍后...");
            SparkApplication.getInstance().httpRequest("user/login/", map, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    hideProgress();
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // On transport failure the response content is shown to the user directly as
                    // the toast text.
                    AbToastUtil.showToast(LoginActivity.this, content);
                }

                @Override
                public void onSuccess(int statusCode,
                                      String content) {
                    try {
                        // A null result from SparkUtil.checkResponse is treated as a failed login
                        // rather than parsed.
                        String strResult = SparkUtil.checkResponse(content);
                        if (strResult != null) {
                            JSONObject jsonResult = new JSONObject(strResult);
                            int code = jsonResult.getInt("code");
                            // Server codes map as follows: 1 logs in, -4 means bad credentials, -5
                            // means a disabled user, and 0, -1 or any other value gives the
                            // generic failure toast.
                            if (code == 0 || code == -1) {
                                AbToastUtil.showToast(LoginActivity.this, "登陆失败");
                            } else if (code == -4) {
                                AbToastUtil.showToast(LoginActivity.this, "用戶名或者密码错误");
                            } else if (code == -5) {
                                AbToastUtil.showToast(LoginActivity.this, "用户被禁用");
                            } else if (code == 1) {
                                // The body.user object must contain token, sex, name and id; a
                                // missing key throws a JSONException, which the catch below turns
                                // into the failure toast.
                                JSONObject jsonUser = jsonResult.getJSONObject("body").getJSONObject("user");
                                LoginUser user = new LoginUser();
                                user.token = jsonUser.getString("token");
                                user.password = password;
                                user.sex = jsonUser.getInt("sex");
                                user.name = jsonUser.getString("name");
                                user.moblie = mobile;
                                user.id = jsonUser.getInt("id");
                                // The user is saved to storage and also placed in the static
                                // field, so later screens can read it without reloading.
                                SparkUtil.saveLoginUserInfo(LoginActivity.this, user);
                                SparkConstant.userInfo = user;
                                // A new empty ImageModel is attached so that userInfo.image is
                                // never null right after login.
                                ImageModel imageModel = new ImageModel();
                                SparkConstant.userInfo.image = imageModel;
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                // HomeActivity is started before ActivityMannager finishes all the
                                // activities it tracks.
                                ActivityMannager.newInstance().finishAll();
                            } else {
                                AbToastUtil.showToast(LoginActivity.this, "登陆失败");
                            }
                        } else {
                            AbToastUtil.showToast(LoginActivity.this, "登陆失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AbToastUtil.showToast(LoginActivity.this, "登陆失败");
                        hideProgress();
                    }
                }
            });

        }
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.login_activity);
    }

    @Override
    public void initView() {
        mBtLogin = (Button) findViewById(R.id.bt_login);
        mBtLogin.setOnClickListener(this);
        er_login_name = (ClearEditText) findViewById(R.id.er_login_name);
        et_password = (EditText) findViewById(R.id.et_password);
        initTitleBar(R.string.login, null);
        initTitleBarRightBlueText(R.string.forget_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到忘记密码页面
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity is reused here; the FROM_KEY extra carries the value that marks
                // the forget-password entry.
                intent.putExtra("FROM_KEY", "FROM_FORGET_PASSWORD");
                startActivity(intent);
            }
        });
    }
}
