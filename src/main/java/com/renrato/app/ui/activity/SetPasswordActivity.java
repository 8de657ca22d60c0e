/*
 * Draws and confirms a gesture unlock pattern, either creating a new one or changing an existing
 * one, chosen by the stored lock flag when the screen opens. Every finished draw on the
 * LocusPassWordView goes to one completion callback, which moves through stages counted by
 * inputNum. Create mode uses a draw stage and a confirm stage; change mode first verifies the old
 * pattern, then takes a draw and a confirm. setPassNum counts failed verifications, and the fifth
 * failure logs the user out. A matching confirm saves the pattern to preferences and sets the lock
 * flag.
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
import com.renrato.app.javabean.LoginBean;
import com.renrato.app.util.StringUtil;
import com.renrato.app.view.LocusPassWordView;

/**
 * 设置手势密码
 *
 */
public class SetPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    private LocusPassWordView lpwv;
    private String password = "";// 密码
    private String odlpassword = "";// 第一次绘制的密码
    private boolean needverify = true;
    private TextView tvNoSetPassword = null; // 更新手势密码文本框

    Context context;
    /**
     * Stage counter. In create mode, 0 is the first draw and 1 the confirm. In change mode, 0
     * verifies the old pattern, 1 is the new draw and 2 the confirm.
     */
    private int inputNum = 0;// 密码输入次数
    /**
     * Counts failed old-pattern checks in change mode; it is only raised while below 4.
     */
    private int setPassNum = 0;// 设置图案错误次数控制
    private Button butt_skip = null;
    /**
     * Copied from getLockIfWork in initView; true selects the change flow and false the create
     * flow.
     */
    private boolean Set_state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        context = this;
        initView();
        initlistener();
    }

    private void initView() {
        setTitleBack(null);
        if (!mPreferencesManager.getLockIfWork()) {
            Set_state = false;
        } else {
            Set_state = true;
        }
        tvNoSetPassword = findViewById(R.id.tvNoSetPassword);
        butt_skip = findViewById(R.id.butt_skip);
        lpwv = findViewById(R.id.mLocusPassWordView);
        if (Set_state) {
            tvNoSetPassword.setText("绘制旧的解锁图案");
            setTitle(null, "修改手势密码");
        } else {
            tvNoSetPassword.setText("请绘制解锁图案");
            setTitle(null, "创建手势密码");
        }
    }

    private void showDialog(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butt_skip:
                // 跳过
                mPreferencesManager.setIfSkip(true);
                mPreferencesManager.setLockIfWork(false);
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }
    }

    private void initlistener() {
        butt_skip.setOnClickListener(this);
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                password = mPassword;
                if (!Set_state) {
                    // 没设置密码
                    if (inputNum == 0) {
                        // An empty draw is ignored and leaves the stage unchanged.
                        if (StringUtil.isNotEmpty(password)) {
                            tvNoSetPassword.setText("请绘制解锁图案");
                            lpwv.clearPassword();
                            inputNum++;
                            // The first draw is kept in odlpassword so the next draw can be
                            // compared with it.
                            odlpassword = password;
                            showDialog("请再次绘制手势密码！");
                        }
                    } else if (inputNum == 1) {
                        if (StringUtil.isNotEmpty(password)) {
                            if (password.equals(odlpassword)) {
                                showDialog("密码设置成功,请记住密码");
                                mPreferencesManager.savePassWord(password);
                                // Create mode also turns the switch preference on, which the
                                // change flow below does not do.
                                mPreferencesManager.setSwitch(true);
                                mPreferencesManager.setLockIfWork(true);
                                // HomeActivity is started only when the screen was launched with a
                                // "login" extra; otherwise the screen just closes.
                                if (getIntent().getStringExtra("login") != null) {
                                    startActivity(new Intent(
                                            SetPasswordActivity.this,
                                            HomeActivity.class));
                                }
                                SetPasswordActivity.this.finish();
                            } else {
                                showDialog("两次图案不一致，请从新绘制");
                                // On a mismatch the flow goes back to the first draw, so both
                                // patterns must be entered again.
                                inputNum = 0;
                                lpwv.clearPassword();
                            }
                        }
                    }
                } else {
                    if (setPassNum == 5) {
                        // 错误次数已达上限，账户锁住
                        tvNoSetPassword.setText("账户已锁住，请找回密码");

                        Toast.makeText(SetPasswordActivity.this,
                                "账户已锁住，请找回密码。", Toast.LENGTH_SHORT)
                                .show();
                        lpwv.clearPassword();
                    } else if (inputNum == 0) {
                        // 验证原来密码
                        if (lpwv.verifyPassword(mPassword)) {
                            tvNoSetPassword.setText("绘制解锁图案");
                            lpwv.clearPassword();
                            inputNum++;
                        } else {
                            // 不一致
                            if (setPassNum == 4) {
                                // 显示锁住的状态，退出应用并重新登录
                                tvNoSetPassword.setText("账户已锁住，请找回密码");
                                Toast.makeText(SetPasswordActivity.this,
                                        "密码输入错误5次,请重新登录。",
                                        Toast.LENGTH_SHORT).show();
                                new LoginBean();
                                lpwv.clearPassword();
                                // Clears the lock flag, exits the app and opens the login screen,
                                // in that order.
                                mPreferencesManager.setLockIfWork(false);
                                exitApp();
                                Intent in = new Intent(
                                        SetPasswordActivity.this,
                                        LoginActivity.class);
                                startActivity(in);
                            } else {
                                setPassNum++;
                                tvNoSetPassword.setText("密码错了，还可以输入"
                                        + (5 - setPassNum) + "次");
                                lpwv.clearPassword();
                            }
                        }
                    } else if (inputNum == 1) {
                        if (StringUtil.isNotEmpty(password)) {
                            tvNoSetPassword.setText("再次绘制解锁图案");
                            lpwv.clearPassword();
                            inputNum++;
                            // The new pattern is kept so stage 2 can compare the confirm draw with
                            // it.
                            odlpassword = password;
                        }
                    } else {
                        if (inputNum == 2) {
                            if (StringUtil.isNotEmpty(password)) {
                                if (password.equals(odlpassword)) {
                                    showDialog("密码设置成功,请记住密码");
                                    mPreferencesManager
                                            .savePassWord(password);
                                    // Unlike create mode, no switch preference is set and
                                    // HomeActivity is not started; the screen just closes.
                                    mPreferencesManager.setLockIfWork(true);
                                    SetPasswordActivity.this.finish();
                                } else {
                                    showDialog("两次图案不一致，请从新绘制");
                                    // A mismatch returns to the new-pattern draw (stage 1) without
                                    // verifying the old pattern again.
                                    inputNum = 1;
                                    lpwv.clearPassword();
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
