/*
 * Unlocks the app with a drawn gesture pattern. A matching pattern logs in with the saved password
 * and mobile number. Five wrong patterns force a return to password login, and the other-way
 * button clears the gesture lock and opens password login.
 */
package com.renrato.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrato.app.R;
import com.renrato.app.view.LocusPassWordView;

public class LoginByGesturePWD extends BaseActivity implements View.OnClickListener {
    Context context;

    private TextView tvNoSetPassword = null;
/**
 * 输入次数
 */
    private int inputNum = 0;
    private Button otherWayBt = null;

    private LocusPassWordView lpwv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_gusture);
        context = this;
        initView();
        initlistener();
    }

    private void initView() {
        setTitleBack(null);
        tvNoSetPassword = findViewById(R.id.tvNoSetPassword);
        otherWayBt = findViewById(R.id.otherWayBt);
        lpwv = findViewById(R.id.mLocusPassWordView);
    }

    private void showDialog(String title) {
        Toast.makeText(this, title,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherWayBt:
                // Clears the saved gesture and turns off the skip and lock settings before
                // switching to password login.
                mPreferencesManager.savePassWord(null);
                mPreferencesManager.setIfSkip(false);
                mPreferencesManager.setLockIfWork(false);
                Intent mIn = new Intent(this, LoginActivity.class);
                startActivity(mIn);
                finish();
                break;
        }
    }

    private void initlistener() {
        otherWayBt.setOnClickListener(this);
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                // The drawn pattern is cleared from the view before the check runs.
                lpwv.clearPassword();
                // 判断密码
                checkPwd(mPassword);
            }
        });
    }

    protected void checkPwd(String mPassword) {
        // The limit is tested before the match, so after five misses the next pattern, right or
        // wrong, sends the user to LoginActivity; the toasts count down 4, 3, 2, 1, 0 tries
        // remaining.
        if(inputNum >= 5) {
            showToast("登录失败，请重新登录验证！", 2000);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            if (mPassword.equals(mPreferencesManager.getPassWord())) {
                // A match logs in with the password and mobile number saved from the last password
                // login.
                login(mPreferencesManager.getUserPwd(), getLocalUser().getMobile(), this);
            } else {
                inputNum++;
                showToast("密码不正确,你还可以操作" + (5 - inputNum) + "次！", 2000);
            }
        }

    }

}
