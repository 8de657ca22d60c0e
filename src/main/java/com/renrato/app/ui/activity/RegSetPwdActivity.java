/*
 * Final step of registration: the user picks a password, which is sent together with the phone,
 * invitation code, qCode, city and wallId passed in through the Intent. onClick runs CheckParam
 * and, if it passes, submit calls addUserInfo; a successful reply chains into login, which signs
 * in with the same phone and password. The login reply is stored as the User row, and the next
 * screen is chosen from its isValid value and the local lock settings.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.User;
import com.renrato.app.javabean.regUserInfo;

import java.util.Map;

public class RegSetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText new_pwd;
    private EditText again_pwd;
    private Button mbtn_change;
    private String newPwd;
    private String againPwd;
    private IBusinessManager.IAccountManager mAccountManager;
    private String inivtationCode;
    private String qCode;
    private String phone;
    private String wallId;
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpwd);
        mAccountManager = mBusinessManager
                .getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
        // A missing invitation code or qCode becomes an empty string; phone, wallId and cityId are
        // kept as given and may be null.
        inivtationCode = getIntent().getStringExtra("inivtationCode") == null ? "" : getIntent()
                .getStringExtra("inivtationCode");
        qCode = getIntent().getStringExtra("qCode") == null ? "" : getIntent().getStringExtra(
                "qCode");
        phone = getIntent().getStringExtra("phone");
        wallId = getIntent().getStringExtra("wallId");
        cityId = getIntent().getStringExtra("cityId");
        initView();
    }

    private void initView() {
        setTitle(null, "设置密码");
        setTitleBack(null);
        mbtn_change = findViewById(R.id.btn_reset);
        mbtn_change.setOnClickListener(this);
        new_pwd = findViewById(R.id.newPwd1);
        again_pwd = findViewById(R.id.newPwd2);
    }

    @Override
    public void onClick(View arg0) {
        if (CheckParam()) {
            submit();
        }
    }

    private void submit() {
        // The button is disabled and recoloured while the request is out, so a second tap cannot
        // send a duplicate registration; the callback restores it whatever the outcome.
        mbtn_change.setClickable(false);
        mbtn_change.setBackgroundResource(R.color.wancheng);
        showLoadProgressDilog("", "请稍等。。。", true, true);
        // The trimmed password is sent, and phone fills two of the constructor's slots.
        regUserInfo userInfo = new regUserInfo(new_pwd.getText().toString()
                .trim(), phone, inivtationCode, qCode, phone, cityId, wallId);
        mAccountManager.addUserInfo(new OnResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, int what, Object obj) {
                mbtn_change.setClickable(true);
                mbtn_change.setBackgroundResource(R.drawable.renrato_bg_login);
                // Only a successful registration goes on to login; on failure obj is shown as the
                // error text.
                if (isSuccess) {
                    showToast("注册成功", 2000);
                    login();
                } else {
                    showToast((String) obj, 2000);
                }
                dismissProgressDialog();
            }
        }, userInfo);
    }

    /**
     * Accepts 6 to 20 characters of any kind except a line break: "abc12" fails with the first
     * toast, while "abc123" passes. The confirmation must then match exactly. Both values are
     * stored in fields, and login later reuses newPwd.
     */
    private boolean CheckParam() {
        newPwd = new_pwd.getText() == null ? "" : new_pwd.getText()
                .toString();
        againPwd = again_pwd.getText() == null ? "" : again_pwd.getText()
                .toString();
        if (!newPwd
                .matches("^.{6,20}$")) {
            showToast("请输入密码", 2000);
            return false;
        } else if (!againPwd.equals(newPwd)) {
            showToast("两次密码输入不一致，请重新输入", 3000);
            return false;
        }
        return true;
    }

    private void login() {
        showLoadProgressDilog("", "注册成功，正在自动登陆。。。", true, true);
        mAccountManager.login(new OnResponseListener() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void onResponse(boolean isSuccess, int arg1, Object obj) {
                Intent mIn = new Intent();
                if (isSuccess) {
                    // The password is saved to preferences only after a successful login.
                    mPreferencesManager.setUserPwd(newPwd);
                    Map<String, Object> response = (Map<String, Object>) obj;
                    String isValid = (String) response.get("isValid");
                    String mobile = (String) response.get("mobile");
                    String userName = (String) response.get("userName");
                    String userId = (String) response.get("userId");
                    User u = new User();
                    u.setIsValid(isValid);
                    u.setMobile(mobile);
                    u.setUserName(userName);
                    u.setUserId(userId);
                    try {
                        // Existing User rows are removed first, so the stored user is replaced
                        // rather than added to.
                        mDbUtil.deleteAll(User.class);
                        mDbUtil.saveBindingId(u);
                        // isValid "2" goes to HomeActivity when the lock is on and a lock password
                        // exists, otherwise to SetPasswordActivity with login=1; any other value,
                        // including null, opens UserInfoActivity.
                        if ("2".equals(isValid)) {
                            if (mPreferencesManager.getLockIfWork() && mPreferencesManager.getPassWord() != null) {
                                mIn = new Intent(RegSetPwdActivity.this,
                                        HomeActivity.class);
                            } else {
                                mIn = new Intent(RegSetPwdActivity.this,
                                        SetPasswordActivity.class);
                                mIn.putExtra("login", "1");
                            }
                            startActivity(mIn);
                        } else {
                            mIn.setClass(RegSetPwdActivity.this,
                                    UserInfoActivity.class);
                            startActivity(mIn);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast((String) obj, 2000);
                }
                dismissProgressDialog();
            }
        }, newPwd, phone);
    }
}
