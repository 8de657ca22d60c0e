/*
 * Lets the user change their password. The screen prefills the user code and checks the typed
 * passwords on the device, comparing the old one with the MD5 hash stored in the "config"
 * preferences. It then sends the old and new hashes to the server on a background thread. On a "1"
 * reply the new hash replaces the stored one and the screen closes; any other reply only shows a
 * failure toast. onCreate sets the layout before initViews looks up the views, and initViews runs
 * before initEvents, which wires listeners to those views.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;

import java.security.MessageDigest;

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
	private TextView changepassword_titletext;
	private Button changepassword_back;
	private Button changepassword_menu;
	private Context context;
	private Button changepassword_ok;
	private EditText changepassword_phoneNo;
	private EditText changepassword_oldpassword;
	private EditText changepassword_newpassword;
	private EditText changepassword_newpassword_again;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_changepassword);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The toasts use this context, including the ones shown in onPostExecute after the
		// background call.
		context = getContext();
		changepassword_back = (Button) findViewById(R.id.changepassword_back);
		changepassword_menu = (Button) findViewById(R.id.changepassword_menu);
		changepassword_titletext = (TextView) findViewById(R.id.changepassword_titletext);
		changepassword_phoneNo = (EditText) findViewById(R.id.changepassword_phoneNo);
		changepassword_oldpassword = (EditText) findViewById(R.id.changepassword_oldpassword);
		changepassword_newpassword = (EditText) findViewById(R.id.changepassword_newpassword);
		changepassword_newpassword_again = (EditText) findViewById(R.id.changepassword_newpassword_again);
		changepassword_ok = (Button) findViewById(R.id.changepassword_ok);
		// The selector swaps between the normal and pressed drawables when the confirm button is
		// touched.
		changepassword_ok.setBackgroundDrawable(BitmapUtils.newSelector(context, R.drawable.bigbtn_normal,R.drawable.bigbtn_select));
	}

	@Override
	protected void initEvents() {
		changepassword_back.setOnClickListener(this);
		changepassword_ok.setOnClickListener(this);
		changepassword_menu.setVisibility(View.INVISIBLE);
		changepassword_titletext.setText("密码修改");
		RelativeLayout rl_common_title = (RelativeLayout)findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		
		UserDataUtils userData = new UserDataUtils(getApplicationContext());
		// Fills the account field from stored user data so the user does not retype it.
		changepassword_phoneNo.setText(userData.getUserCode());
		changepassword_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen without saving anything; OK runs the checks and then the server
		// request.
		switch (v.getId()) {
		case R.id.changepassword_back:
			finish();
			break;
		case R.id.changepassword_ok:
			changePassWord();
			break;
		default:
			break;
		}

	}
	/**
	 * md5 加密
	 * @param s
	 */
	  public final static String MD5(String s) { 		    
        // Hashes the string's bytes in the platform default charset and spells the 16-byte digest
        // as 32 uppercase hex characters, two per byte, high nibble first. On any exception it
        // prints the trace and returns null.
        char hexDigits[]={'0','1','2','3','4','5','6', 
                '7','8','9','A','B','C','D','E','F'}; 
        try { 
                byte[] btInput = s.getBytes(); 
                MessageDigest mdInst = MessageDigest.getInstance("MD5"); 
                mdInst.update(btInput); 
                byte[] md = mdInst.digest(); 
                int j = md.length; 
                char str[] = new char[j*2]; 
                int k = 0; 
                for (int i = 0; i < j; i++) { 
                        byte byte0 = md[i]; 
                        // The byte is sign-extended to int before the shift, so the mask is what
                        // keeps only the high nibble. For 0xAB (-85) the shift gives 0x0FFFFFFA,
                        // masked to 0xA; the next line masks 0xB, giving "AB".
                        str[k++] = hexDigits[byte0 >>> 4 & 0xf]; 
                        str[k++] = hexDigits[byte0 & 0xf]; 
                } 
                return new String(str); 
        
        }catch (Exception e) { 
                        e.printStackTrace();
        }
        return null; 
}

	private void changePassWord() {
		String phoneNo = changepassword_phoneNo.getText().toString().trim();
		final String oldpassword = changepassword_oldpassword.getText().toString().trim();
		final String newpassword = changepassword_newpassword.getText().toString().trim();
		String newpassword_again = changepassword_newpassword_again.getText().toString().trim();
		
		// Mode 0 is private mode. "passWord" holds the uppercase hex MD5 written after a
		// successful change, so it is compared against MD5(oldpassword) rather than the raw text.
		final SharedPreferences sp = getSharedPreferences("config", 0);
		String loginPassWord = sp.getString("passWord", "");
		// Logs only whether a stored password exists, not its value.
		Log.i("syso", "loginPassWord:" + (TextUtils.isEmpty(loginPassWord) ? "empty" : "set"));
		// 判断新密码是否输入
		if (TextUtils.isEmpty(newpassword) || TextUtils.isEmpty(newpassword_again) ) {
			Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else {
			// The old password is checked only when a hash is stored; with none stored, any old
			// password goes on to the server.
			if (!TextUtils.isEmpty(loginPassWord) && !loginPassWord.equals(MD5(oldpassword))) {
				Toast.makeText(context, "密码不正确", Toast.LENGTH_SHORT).show();
				return;
			}else if (newpassword.equals(oldpassword)) {
				Toast.makeText(context, "新密码不得与旧密码相同", Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断两次输入的新密码是否一致
			if (!newpassword_again.equals(newpassword)) {
				Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// Runs the network call off the UI thread; the captured final passwords and sp are
			// used in both callbacks.
			new AsyncTask<Void, Void, Boolean>() {
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					NetWorkUtils netWorkUtils = new NetWorkUtils(getApplicationContext());
					String resultCode = netWorkUtils.changePassWord(MD5(oldpassword),MD5(newpassword));
					// Only an exact "1" reply counts as success; an empty reply, the
					// connection-failure text, "0" or anything else all map to false.
					if (TextUtils.isEmpty(resultCode)) {
						return false;
					} else if (resultCode.equals("网络连接失败")) {
						return false;
					} else if (resultCode.equals("0")) {
						return false;
					} else if (resultCode.equals("1")) {
						return true;
					}
					return false;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
						// commit writes synchronously before finish, so the next change compares
						// against the new hash; "loginPassWord" is reset to empty.
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("passWord", MD5(newpassword));
						edit.putString("loginPassWord", "");
						edit.commit();
						finish();
					} else {
						Toast.makeText(context, "修改密码失败", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}

}
