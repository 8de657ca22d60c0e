/*
 * Binds a list of ScoreItem rows to an Android list and runs the redemption flow for each row.
 * getView inflates or reuses a row, and displayItem fills it and loads its icon on a background
 * thread. The row's button opens one of four dialogs, chosen by the item's numeric score type.
 * Each dialog checks its inputs in a fixed order, shows a progress dialog, packs the form into a
 * string map and calls a method on the activity's integral manager with a ReSponseCallback, which
 * closes the progress dialog, shows the server's message and closes the form only on a successful,
 * non-null reply. Three of the dialogs open ShowPickDialog, which writes picked values straight
 * into a TextView.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem;
import com.renrato.app.ui.activity.BaseActivity;
import com.renrato.app.util.MatcherUtil;
import com.renrato.app.view.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context passed in must be a BaseActivity, since the adapter uses its toast, progress, user,
 * bitmap, handler and business-manager members.
 */
public class ScoreListAdapter extends BaseAdapter {
	 
	/**
	 * Held by reference from the caller; getCount and getView read it on each call, so later
	 * changes the caller makes to the list show up in later calls.
	 */
	private List<ScoreItem> mList;
	private Context mContext;
	private BaseActivity mActivity;
	
	public ScoreListAdapter(Context context, List<ScoreItem> infos) {
		this.mContext = context;
		// The cast throws ClassCastException at construction when the context is not a
		// BaseActivity, rather than failing later on a click.
		this.mActivity = (BaseActivity) context;
		this.mList = infos;
	}
		
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with an item when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A holder is built only when a new row is inflated and is stored as the row's tag;
		// recycled rows get their holder back from the tag instead of repeating findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.score_item, null);
			holder.llInfo = convertView.findViewById(R.id.re);
			holder.scoreValue = convertView.findViewById(R.id.userLevelValue);
			holder.userLevel=convertView.findViewById(R.id.userLevel);
			holder.scoreName = convertView.findViewById(R.id.userName);
			holder.bt= convertView.findViewById(R.id.bt);
			holder.scoreIcon=convertView.findViewById(R.id.userIcon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ScoreItem mitem = mList.get(position);
		 
		 // A null list entry is shown through a placeholder item built from five empty strings
		 // instead of skipping the row.
		 if (mitem == null) {
			 mitem = new ScoreItem("","","","","");
		}
		 displayItem(holder,position,mitem);
		 
		 return convertView;
	}
	
    private void displayItem(ViewHolder holder,final int position,final ScoreItem mitem) {
		
    	// The type decides both what the row shows and which dialog the button opens; types 3 and
    	// 4 hide the count and level labels, the others display the item's score count.
    	final int type =Integer.parseInt(mitem.getScoreType());
    	if(type==3||type==4){
    		holder.scoreValue.setVisibility(View.INVISIBLE);
    		holder.userLevel.setVisibility(View.INVISIBLE);
    		
    	}else{
    		holder.scoreValue.setText(mitem.getScoreCount());
    	}
		holder.scoreName.setText(mitem.getScoreName());
		setImageBitmap(holder.scoreIcon, mitem.getScorePicUrl());
		holder.bt.setText("立即兑换");
		// A new listener is attached on each bind, so a recycled button always acts on the item
		// now shown in its row; it captures the type parsed above.
		holder.bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//点击兑换按钮触发的事件	
				 
				switch (type) {
				case 1:
					showLoginDialog1(mitem);
					break;
				case 2:
					showLoginDialog2(mitem);
					break;
				case 3:
					showLoginDialog3(mitem);
					break;
				case 4:
					showLoginDialog4(mitem);
					break;
				// Types outside 1 to 4 get a button that does nothing.
				default:
					break;
				}
			}

		});
		
	}
	
    private void setImageBitmap(final ImageView imageView,final String url) {
    	// The URL is stored on the view under its own key, so the worker thread can later tell
    	// whether the view was rebound to another item while the bitmap was loading.
    	imageView.setTag(R.id.userIcon, url);
    	// One thread is started per bind, so the fetch runs off the UI thread; scrolling back to a
    	// row fetches its icon again.
    	new Thread(){  
    		public void run() {  
    			Bitmap btMap = mActivity.getBitmap(url);
    			// Compares references, not string contents: if the row was rebound in the
    			// meantime, even to an equal URL held in a different String object, the loaded
    			// bitmap is dropped.
    			if (imageView.getTag(R.id.userIcon) != url) {
    				return;
    			}
	            // The view and bitmap travel in a two-element list under code 998 to the
	            // activity's handler, which processes them on that handler's thread instead of
	            // this worker touching the view.
	            Message msg=new Message();
	            msg.what=998;
	            List<Object> l = new ArrayList<Object>();
				l.add(imageView);
				l.add(btMap);	
				msg.obj = l;
				((BaseActivity) mActivity).mHandler.sendMessage(msg);
	     }  
	 }.start();  
    }
    
    /**
     * type==1的对话框
     */
    public  void showLoginDialog1(final  ScoreItem mitem) {
		

		// Quantity choices run from "1" through "10"; the first one is the initial and reset
		// value.
		final List<String> data=new ArrayList<String>();
		for(int i=1;i<11;i++)
			data.add(String.valueOf(i));
		final Dialog dlg = new Dialog(mContext, R.style.LoginDialog);
		View window = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Not cancelable, so the back key leaves it open; it closes only through the cancel icon
		// or a successful reply in ReSponseCallback.
		dlg.setCancelable(false);
		dlg.show();
		final EditText etAccount = window.findViewById(R.id.et_login_dialog_account);
		// The account is locked to the logged-in user's mobile number, so the mobile check on
		// submit tests that stored number.
		etAccount.setEnabled(false);
		etAccount.setText(mActivity.getLocalUser().getMobile());
		final TextView scoreTatol = window.findViewById(R.id.scoreTatol);
		final EditText etPassword = window.findViewById(R.id.et_login_dialog_password);
		final TextView tv_count = window.findViewById(R.id.tv_count);
		tv_count.setText(data.get(0));
		Button btLogin = window.findViewById(R.id.bt_login_dialog_login);
		ImageView ivCancel = window.findViewById(R.id.iv_login_dialog_cancel);
		
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
                // Recomputes the displayed total each time the count text changes, including
                // changes written by the picker; for example, a score count of "200" and a picked
                // count of "3" shows "600".
                int co = Integer.parseInt(tv_count.getText()==null?"":tv_count.getText().toString().trim());
                int sco = Integer.parseInt(mitem.getScoreCount());
                scoreTatol.setText(String.valueOf(co*sco));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		};
		   // Shows the total for the starting count before the watcher is attached, so the first
		   // value appears without any text change.
		   scoreTatol.setText(String.valueOf(Integer.parseInt(mitem.getScoreCount())*Integer.parseInt(tv_count.getText().toString())));
           tv_count.addTextChangedListener(mTextWatcher);
		
		tv_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancelling the picker resets the count to "1", the first choice.
				ShowPickDialog(data,(TextView)tv_count,data.get(0));
			}
		});
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String count = tv_count.getText().toString();
				// Checks run in order and only the first failing one shows its toast; nothing is
				// sent until all of them pass.
				if (!MatcherUtil.isMobileNum(account)) {
					mActivity.showToast("请输入有效的手机号", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(password)) {
					mActivity.showToast("请输入密码", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(count)) {
					mActivity.showToast("请输入兑换个数", Toast.LENGTH_SHORT);
				}else {
					// The progress dialog opened here is closed by ReSponseCallback once the
					// request answers.
					mActivity.showLoadProgressDilog("","请稍后。。。",true,true);
					
					Map<String, String> info = new HashMap<String, String>();
					info.put("payPassword", password);
					info.put("mdseCode", mitem.getScoreCode());
					info.put("exChangeType", mitem.getScoreType());
					// The exchange number sent is always one, while the chosen quantity reaches
					// the server only through parValue, the displayed total; with a count of 3 and
					// a score count of 200 the request carries "1" and "600".
					info.put("exChangeNum", String.valueOf(1));
					info.put("productName", mitem.getScoreName());
					info.put("phone", account);
					info.put("parValue", scoreTatol.getText().toString());
					info.put("userId", mActivity.getLocalUserId());
					
					IBusinessManager.IIntegralManager mIntegralManager = mActivity.mBusinessManager.getInterface(
							IBusinessManager.ID_INTEGRAL_MANAGER);
					int type =Integer.parseInt(mitem.getScoreType());
					// The callback keeps the form dialog so it can close it after a successful
					// reply.
					mIntegralManager.queryIntegralExchange(new ReSponseCallback(type, dlg), info);
					
					
				}
				
			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		

	}
    
    /**
     * type==4的 对话框
     */
    public  void showLoginDialog4(final  ScoreItem mitem) {
		// Fixed value choices; data.size()/2 is 3/2 = 1, so "50" is both the starting and the
		// reset value.
		final List<String> data=new ArrayList<String>();
		data.add("30");
		data.add("50");
		data.add("100");
		final Dialog dlg = new Dialog(mContext, R.style.LoginDialog);
		View window = LayoutInflater.from(mContext).inflate(R.layout.dialog_login4, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		dlg.setCancelable(false);
		dlg.show();
		// Unlike type 1, the account field is left editable and empty, so the user types the
		// mobile number.
		final EditText etAccount = window.findViewById(R.id.et_login_dialog_account);
		final TextView scoreTatol = window.findViewById(R.id.scoreTatol);
		final EditText etPassword = window.findViewById(R.id.et_login_dialog_password);
		final TextView tv_count = window.findViewById(R.id.tv_count);
		tv_count.setText(data.get(data.size()/2));
		Button btLogin = window.findViewById(R.id.bt_login_dialog_login);
		ImageView ivCancel = window.findViewById(R.id.iv_login_dialog_cancel);
		
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
                // Here the total is the chosen value itself, with no multiplication by the item's
                // score count.
                String s = tv_count.getText()==null?"":tv_count.getText().toString().trim();
               
                scoreTatol.setText(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		};

		scoreTatol.setText(data.get(data.size()/2));
        tv_count.addTextChangedListener(mTextWatcher);
		
		tv_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShowPickDialog(data,(TextView)tv_count,data.get(data.size()/2));
			}
		});
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String count = tv_count.getText().toString();
				if (!MatcherUtil.isMobileNum(account)) {
					mActivity.showToast("请输入有效的手机号", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(password)) {
					mActivity.showToast("请输入密码", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(count)) {
					mActivity.showToast("请输入兑换个数", Toast.LENGTH_SHORT);
				}else {
					mActivity.showLoadProgressDilog("","请稍后。。。",true,true);
					
					Map<String, String> info = new HashMap<String, String>();
					info.put("payPassword", password);
					info.put("mdseCode", mitem.getScoreCode());
					info.put("exChangeType", mitem.getScoreType());
					info.put("exChangeNum", String.valueOf(1));
					info.put("productName", mitem.getScoreName());
					info.put("phone", account);
					// parValue carries the displayed value, for example "100" when 100 was picked,
					// alongside an exchange number of one.
					info.put("parValue", scoreTatol.getText().toString());
					info.put("userId", mActivity.getLocalUserId());
					
					IBusinessManager.IIntegralManager mIntegralManager = mActivity.mBusinessManager.getInterface(
							IBusinessManager.ID_INTEGRAL_MANAGER);
					int type =Integer.parseInt(mitem.getScoreType());
					mIntegralManager.queryIntegralExchange(new ReSponseCallback(type, dlg), info);
					
					
				}
				
			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		

	}
    
    /**
     * type==2的 对话框
     * @param mitem
     */
   public void showLoginDialog2(final ScoreItem mitem){
	   
	    // Quantity choices run from "1" to "10"; data.size()/2 is 5, so "6" is both the starting
	    // count and the picker's reset value.
	    List<String> data= new ArrayList<String>();
		for(int i=1;i<11;i++)
		 data.add(String.valueOf(i));
		final List<String> dataProvince=new ArrayList<String>();
		dataProvince.add("浙江省");
		dataProvince.add("江苏省");
		dataProvince.add("辽宁省");
		dataProvince.add("湖南省");
		dataProvince.add("山东省");
		dataProvince.add("安徽省");
		dataProvince.add("广东省");
		dataProvince.add("湖北省");

		
		
		
		final Dialog dlg = new Dialog(mContext, R.style.LoginDialog);
		LayoutInflater inflater =LayoutInflater.from(mContext);
		View window = inflater.inflate(R.layout.dialog_login2, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		dlg.setCancelable(false);
		dlg.show();
		final EditText et_name = window.findViewById(R.id.et_name);
		final EditText etAccount = window.findViewById(R.id.et_login_dialog_account);
		final EditText etPassword = window.findViewById(R.id.et_login_dialog_password);
		final TextView tv_count = window.findViewById(R.id.tv_count);
		tv_count.setText(data.get(data.size()/2)); 
		final TextView tv_province = window.findViewById(R.id.tv_province);
		// The starting province index comes from the quantity list's size, 10/2 = 5, giving the
		// sixth province, while the province picker below resets to index 8/2 = 4, the fifth.
		tv_province.setText(dataProvince.get(data.size()/2)); 
		final TextView scoreTatol = window.findViewById(R.id.scoreTatol);
		final EditText etAddress = window.findViewById(R.id.et_address);
		Button btLogin = window.findViewById(R.id.bt_login_dialog_login);
		ImageView ivCancel = window.findViewById(R.id.iv_login_dialog_cancel);
		
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
                int co = Integer.parseInt(tv_count.getText()==null?"":tv_count.getText().toString().trim());
                int sco = Integer.parseInt(mitem.getScoreCount());
                scoreTatol.setText(String.valueOf(co*sco));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		};
		   scoreTatol.setText(String.valueOf(Integer.parseInt(mitem.getScoreCount())*Integer.parseInt(tv_count.getText().toString())));
           tv_count.addTextChangedListener(mTextWatcher);
		
		
        tv_province.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShowPickDialog(dataProvince,(TextView)tv_province,dataProvince.get(dataProvince.size()/2));
			}
		});
		
		tv_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShowPickDialog(data,(TextView)tv_count,data.get(data.size()/2));
			}
		});
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				String province = tv_province.getText().toString();
				String address = etAddress.getText().toString().trim();
				String account = etAccount.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String count = tv_count.getText().toString();
				
				// Name and province must each be two to five characters in the range U+4E00 to
				// U+9FA5; the province always comes from the picker list, whose entries all match.
				if(!name.matches("^[\u4E00-\u9FA5]{2,5}$")){
					//校验输入汉字
					mActivity.showToast("请输姓名", Toast.LENGTH_SHORT);
				}else if(!province.matches("^[\u4E00-\u9FA5]{2,5}$")){
					mActivity.showToast("请输入所在省份", Toast.LENGTH_SHORT);
				}else if(TextUtils.isEmpty(address)){
					mActivity.showToast("请输入详细收货地址", Toast.LENGTH_SHORT);
				}else if (!MatcherUtil.isMobileNum(account)) {
					mActivity.showToast("请输入有效的手机号", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(password)) {
					mActivity.showToast("请输入密码", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(count)) {
					mActivity.showToast("请输入兑换个数", Toast.LENGTH_SHORT);
				}else {
					mActivity.showLoadProgressDilog("","请稍后。。。",true,true);
					
					Map<String, String> info = new HashMap<String, String>();
					info.put("province", province);
					info.put("address", address);
					info.put("payPassword", password);
					// Unlike types 1 and 4, the picked quantity is sent as the exchange number and
					// parValue is the per-item score count rather than the total; a count of 6 at
					// 200 sends "6" and "200" while the dialog shows 1200.
					info.put("exChangeNum", count);
					info.put("phone", account);
					info.put("parValue", mitem.getScoreCount());
					info.put("userId", mActivity.getLocalUserId());
					info.put("productName", mitem.getScoreName());
					info.put("mdseCode", mitem.getScoreCode());
					info.put("exChangeType", mitem.getScoreType());
					info.put("userName", name);
					
					IBusinessManager.IIntegralManager mIntegralManager = mActivity.mBusinessManager.getInterface(
							IBusinessManager.ID_INTEGRAL_MANAGER);
					int type =Integer.parseInt(mitem.getScoreType());
					// Type 2 goes to queryGameUsedExchange, whereas types 1 and 4 use
					// queryIntegralExchange.
					mIntegralManager.queryGameUsedExchange(new ReSponseCallback(type, dlg), info);
					
					
				}
				
			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		

	   
   }
	
   public void showLoginDialog3(final ScoreItem miItem){
	    
		final Dialog dlg = new Dialog(mContext, R.style.LoginDialog);
		View window = LayoutInflater.from(mContext).inflate(R.layout.dialog_login3, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		dlg.setCancelable(false);
		dlg.show();
		//name姓名（必须为汉字）
		final EditText et_name = window.findViewById(R.id.et_name);
		final EditText etPassword = window.findViewById(R.id.et_login_dialog_password);
		//cardno信用卡号
		final EditText et_cardNum = window.findViewById(R.id.et_cardNum);
		//money金额
		final EditText et_amount = window.findViewById(R.id.et_amount);
		//province开户省份(为汉字)
		final EditText et_province= window.findViewById(R.id.et_province);
		//accountBank开户银行
		final EditText et_bank = window.findViewById(R.id.et_bank);
		Button btLogin = window.findViewById(R.id.bt_login_dialog_login);
		ImageView ivCancel = window.findViewById(R.id.iv_login_dialog_cancel);
		final TextView scoreTatol = window.findViewById(R.id.scoreTatol);
		// The total label starts at the item's score count and then mirrors whatever is typed as
		// the amount.
		scoreTatol.setText(miItem.getScoreCount());
		
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
                // Copies the amount text unchanged, so the label shows exactly what the user
                // typed, including a partial or empty value.
                String s = et_amount.getText()==null?"0":et_amount.getText().toString().trim();
                scoreTatol.setText(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		};
		   et_amount.addTextChangedListener(mTextWatcher);
		   btLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = et_name.getText().toString().trim();
					String cardNum = et_cardNum.getText().toString().trim();
					String amount = et_amount.getText().toString().trim();
					String province = et_province.getText().toString().trim();
					String bank = et_bank.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					// Only name and province are pattern-checked; card number, amount and bank
					// need only be non-empty, so the amount is sent exactly as typed.
					if(!name.matches("^[\u4E00-\u9FA5]{2,5}$")){
						//校验输入汉字
						mActivity.showToast("请输入姓名", Toast.LENGTH_SHORT);
					}else if(TextUtils.isEmpty(cardNum)){
						mActivity.showToast("请输入信用卡号", Toast.LENGTH_SHORT);
					}else if(TextUtils.isEmpty(amount)){
					mActivity.showToast("请输入金额", Toast.LENGTH_SHORT);
					}else if(!province.matches("^[\u4E00-\u9FA5]{2,5}$")){
						mActivity.showToast("请输入开户省份", Toast.LENGTH_SHORT);
					}else if(TextUtils.isEmpty(bank)){
					mActivity.showToast("请输入开户银行", Toast.LENGTH_SHORT);
					}else if (TextUtils.isEmpty(password)) {
					mActivity.showToast("请输入密码", Toast.LENGTH_SHORT);
				}else {
					mActivity.showLoadProgressDilog("","请稍后。。。",true,true);
					
					Map<String, String> info = new HashMap<String, String>();
					info.put("province", province);
					info.put("name", name);
					info.put("payPassword", password);
					info.put("mdseCode", miItem.getScoreCode());
					info.put("exChangeType", miItem.getScoreType());
					info.put("money", amount);
					info.put("accountBank", bank);
					info.put("cardNo", cardNum);
					info.put("userId", mActivity.getLocalUserId());
					info.put("productName", miItem.getScoreName());
					
					IBusinessManager.IIntegralManager mIntegralManager = mActivity.mBusinessManager.getInterface(
							IBusinessManager.ID_INTEGRAL_MANAGER);
					int type =Integer.parseInt(miItem.getScoreType());
					// Type 3 uses queryCreditCardPayment and sends no phone number or exchange
					// number, only the name, card, bank, province and amount fields along with the
					// item data.
					mIntegralManager.queryCreditCardPayment(new ReSponseCallback(type, dlg), info);
					
					
				}
			
			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		

	}
	/**
	 * 显示选择对话框，选中的值写入 count
	 */
	public void ShowPickDialog(List<String> data,final TextView count,final String defaultCount) {
		// Opens a bottom sheet holding one picker wheel; the chosen value is written into the
		// TextView passed as count.
		final Dialog dialog=new Dialog(mContext,R.style.transparentFrameWindowStyle);
		final View view = LayoutInflater.from(mContext).inflate(R.layout.dig_main, null);
		TextView tv_yes = view.findViewById(R.id.tv_yes);
		TextView tv_no = view.findViewById(R.id.tv_no);
		PickerView minute_pv = view.findViewById(R.id.minute_pv);
		minute_pv.setWheelForeground(R.drawable.wheel_val_holo);
		View.OnClickListener mClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.tv_no:
					// Cancel restores the default given by the caller, which also fires any
					// watcher on that TextView and recomputes its total.
					count.setText(defaultCount);
					dialog.dismiss();
					break;
				case R.id.tv_yes:
					// Confirm only closes the sheet, since each selection was already written to
					// count by the select listener.
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		tv_no.setOnClickListener(mClickListener);
		tv_yes.setOnClickListener(mClickListener);
		minute_pv.setData(data);
	
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Writes on every selection, so the target text, and any total watching it,
				// changes live while the wheel turns.
				count.setText(text);
			}
		});
		// The content height comes from the height_28_80 dimension resource, and the width fills
		// the screen.
		dialog.setContentView(view,new LayoutParams(LayoutParams.MATCH_PARENT,(int)mActivity.getResources().getDimensionPixelSize(R.dimen.height_28_80)));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Placing the window at the display height pushes it to the bottom of the screen; the new
		// attributes take effect through onWindowAttributesChanged below.
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		// Touching outside dismisses the sheet without resetting, keeping whatever value was last
		// selected.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	 /**
	  * Caches a row's child views; it is created once per inflated row and kept in the row's tag.
	  */
	 class ViewHolder {
			RelativeLayout llInfo;
			TextView scoreValue;
			TextView userLevel;
			TextView scoreName;
			Button bt;
			ImageView scoreIcon;
	 }
	 
	 /**
	  * A new instance is made for each submit and holds the form dialog, so a successful reply can
	  * close it.
	  */
	 class ReSponseCallback implements OnResponseListener {
			private int type;
			private Dialog dlg;
            public ReSponseCallback(int type,Dialog dlg) {
				super();
				this.type = type;
				this.dlg = dlg;
			}

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// The progress dialog is closed first on every outcome, success or not.
				mActivity.dismissProgressDialog();
				
				if (isSuccess) {
					// Unchecked cast: a successful reply is expected to carry a string map.
					Map<String, String> returnMap = (Map<String, String>) obj;
					if (returnMap == null) {
						mActivity.showToast("服务器响应数据不正确！",2000);
					} else {
						if (returnMap.get("operationResult") != null) {
							String sss = returnMap.get("operationResult");
						}
					   // A missing resultMessage falls back to a generic failure text, yet the
					   // form is still closed because the call itself succeeded.
					   String ss = returnMap.get("resultMessage")==null?"兑换失败！":returnMap.get("resultMessage");
								mActivity.showToast(ss, 2000);
			        dlg.dismiss();
					}
				} else {
					// On failure, obj is taken as the error text and the form stays open so the
					// user can correct it and resubmit.
					mActivity.showToast((String) obj,2000);
				}
			}
			
			
		}
	 
	
}
