/*
 * Binds groups of score items to list rows and runs the exchange dialog that each row's button
 * opens. Each row shows only the first item of its group. The dialog lets the user choose an item
 * and a quantity, or type a custom amount when the check box is shown and ticked, and keeps a
 * running total in scoreTatol. Two bottom-sheet pickers change the item or the quantity and
 * recompute that total, using getRealNum for the per-unit value. The chosen item is held in the
 * shared field mitem, which the submit handler reads to build the request; ReSponseCallback later
 * restores the button and reports the outcome by toast.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem_02;
import com.renrato.app.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreListAdapter_xunika extends BaseAdapter {

	private HomeActivity mActivity;
	/**
	 * Each entry is one row; the rest of a group beyond its first item appears only in the name
	 * picker of that row's dialog.
	 */
	private List<List<ScoreItem_02>> mDataList;
	/**
	 * Item currently chosen in the open dialog. It is set when the dialog opens, when the check
	 * box is cleared and when a name is picked, and read when the request is built, so opening
	 * another dialog replaces it.
	 */
	ScoreItem_02 mitem=null;

	public ScoreListAdapter_xunika(HomeActivity activity,
			List<List<ScoreItem_02>> dataList) {
		this.mActivity = activity;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		// Counts groups, not individual items.
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		RelativeLayout llInfo;
		TextView scoreName;
		Button bt;
		ImageView scoreIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.score_item_02, null);
			holder.llInfo = convertView.findViewById(R.id.re);
			holder.scoreName = convertView.findViewById(R.id.userName);
			holder.bt = convertView.findViewById(R.id.bt);
			holder.scoreIcon = convertView.findViewById(R.id.userIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		displayItem(holder,position);
		
		return convertView;
	}

	private void displayItem(ViewHolder holder,final int position) {
		BitmapUtils mBitmapUtils = new BitmapUtils(mActivity);
		final  List<ScoreItem_02> mItemList = mDataList.get(position);
		// Rows whose group is empty are cleared, so a recycled view keeps none of its previous contents.
		if (mItemList.size() > 0) {
			String strPicUrl = "";
			final ScoreItem_02 mitem = mItemList.get(0);
			strPicUrl = mitem.getScorePicUrl();
			// The score type must be an integer string; parseInt throws NumberFormatException
			// otherwise, during row binding.
			final int type=Integer.parseInt(mitem.getScoreType());
			holder.scoreName.setText(mitem.getScorepicturetype());
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.list_photo);
			mBitmapUtils.display(holder.scoreIcon, strPicUrl);
			holder.bt.setText("立即兑换");
			// The listener is set on every bind, so a recycled row never keeps the previous
			// group's list or position.
			holder.bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mitem.getScorepicturetype().contains("无限券")) {
						showLoginDialog1(mItemList,position, type,false);
					}else {
						showLoginDialog1(mItemList,position, type,false);
					}
				}
			});
		} else {
			holder.scoreName.setText("");
			holder.scoreIcon.setImageDrawable(null);
			holder.bt.setOnClickListener(null);
		}

	}

	/**
	 * Loads the bitmap on a worker thread and hands the view and bitmap to the activity's handler
	 * as a two-element list, view first, because views may only be changed on the main thread.
	 */
	private void setImageBitmap(final ImageView img, final String url) {
		new Thread() {
			public void run() {
				Bitmap bm = mActivity.getBitmap(url);
				Message msg = new Message();
				// the activity's handler sets the bitmap on the image view
				msg.what = 998;
				List<Object> list = new ArrayList<Object>();
				list.add(img);
				list.add(bm);
				msg.obj = list;
				mActivity.mHandler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Builds and shows the exchange dialog for one group. The name field's enabled state is the
	 * mode flag. Disabled means the face value of the chosen item. Enabled, reachable only when
	 * showCheckBox is true and the box is ticked, means a typed custom amount. The text watcher,
	 * the quantity picker and the submit handler all branch on this flag.
	 */
	public void showLoginDialog1(final List<ScoreItem_02> mItemList,int pos,
								 final int type,boolean showCheckBox) {
		final List<String> dataLis=new ArrayList<String>();
		// Quantity choices are the strings "1" to "10"; the dialog starts at "1".
		for(int i=1;i<11;i++) {
			dataLis.add(String.valueOf(i));
		}
		
		final Dialog dlg = new Dialog(mActivity, R.style.LoginDialog);
		
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View dialogView = inflater.inflate(R.layout.dialog_xunika, null);
		dlg.addContentView(dialogView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		dlg.setCancelable(true);
		dlg.show();
		final TextView tv_num =dialogView.findViewById(R.id.tv_num);
		final TextView scoreTatol =dialogView.findViewById(R.id.scoreTatol);
		final EditText etPassword = (EditText) dialogView
				.findViewById(R.id.et_password);
		final EditText et_mobile = (EditText) dialogView
				.findViewById(R.id.et_mobile);
		final EditText tv_name =dialogView.findViewById(R.id.tv_name);
		final RelativeLayout imReName=dialogView.findViewById(R.id.imReName);
		final RelativeLayout imReNum=dialogView.findViewById(R.id.imReNum);
		tv_name.setEnabled(false);
		CheckBox cb =dialogView.findViewById(R.id.cb);
		if(showCheckBox) {
			cb.setVisibility(View.VISIBLE);
			
		}else {
			cb.setVisibility(View.GONE);
		}
		et_mobile.setEnabled(false);
		et_mobile.setText(mActivity.getLocalUser().getMobile());
		final Button btLogin = (Button) dialogView
				.findViewById(R.id.bt_login_dialog_login);
		final Button btCancel = (Button) dialogView
				.findViewById(R.id.bt_login_dialog_cancel);
		mitem=mItemList.get(0);
		tv_name.setText(mItemList.get(0).getScoreName());
		tv_num.setText(dataLis.get(0));
		String tName =tv_name.getText()==null?"":tv_name.getText().toString();
		
		// With quantity 1 the starting total is the first item's real number, e.g. "30".
		scoreTatol.setText(getRealNum(mItemList,tName));
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticked: switch to custom-amount mode, capped at 7 characters, with both pickers
				// hidden and the total reset to 0 until an amount is typed.
				if(isChecked) {
					tv_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
					tv_name.setEnabled(true);
					tv_name.setFocusable(true);
					tv_name.setFocusableInTouchMode(true);
					tv_name.requestFocus();
					tv_name.setText("");
					imReName.setVisibility(View.INVISIBLE);
					scoreTatol.setText("0");
					imReNum.setVisibility(View.INVISIBLE);
				}else {
					tv_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
					tv_name.setEnabled(false);
					tv_name.setFocusable(false);
					mitem=mItemList.get(0);
					tv_name.setText(mItemList.get(0).getScoreName());
					tv_num.setText(dataLis.get(0));
					imReName.setVisibility(View.VISIBLE);
					scoreTatol.setText(getRealNum(mItemList, tv_name.getText()==null?"":tv_name.getText().toString()));
					imReNum.setVisibility(View.VISIBLE);
				}
			}
		});
		imReName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("");
				ShowPickDialogName(mItemList,tv_name,tv_num,scoreTatol);
				
			}

		});
		imReNum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPickDialogNum(mItemList,dataLis,tv_name,tv_num,scoreTatol,"选择兑换数量");
			}

		});
		btLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Password is checked before the amount; either one empty stops here with a toast
				// and sends nothing.
				String account = et_mobile.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String count = tv_name.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					mActivity.showToast("请输入密码", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(count)) {
					mActivity.showToast("请输入正确的面额", Toast.LENGTH_SHORT);
					return;
				}
				
				mActivity.showLoadProgressDilog("", "请稍后。。。", true, true);
				Map<String,String> info = new HashMap<String,String>();
				info.put("payPassword", password);
				info.put("mdseCode", mitem.getScoreCode());
				info.put("exChangeNum", tv_num.getText().toString());
				info.put("productName", mitem.getScoreName());
				info.put("phone", account);
				// Custom mode sends the typed amount with exchange type "5"; fixed mode sends the
				// chosen item's real number and its own type.
				if(tv_name.isEnabled()) {
					info.put("parValue", count);//金额
					info.put("exChangeType", "5");
				}else {
					info.put("parValue", mitem.getScoreRealNum());//金额
					info.put("exChangeType", mitem.getScoreType());
				}
				info.put("userId", mActivity.getLocalUserId());
				
				mActivity.showLoadProgressDilog("", "正在兑换...", false,false);
				// The button stays unclickable until ReSponseCallback re-enables it, so a second
				// tap cannot send a duplicate request.
				btLogin.setClickable(false);
				btLogin.setText("兑换中");
				IBusinessManager.IIntegralManager mIntegralManager = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);
				mIntegralManager.queryIntegralExchange(new ReSponseCallback(type, dlg, btLogin),info);
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		// Only in custom mode, recompute total = quantity × typed amount, an empty field counting
		// as 0; e.g. typing 50 with quantity 3 shows 150.
		tv_name.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(tv_name.isEnabled()) {
					
					String str = (tv_name.getText()==null ||"".equals(tv_name.getText().toString().trim()))?"0":tv_name.getText().toString().trim();
					
					int co = Integer.parseInt(str);
					int num = Integer.parseInt(tv_num.getText().toString());
					scoreTatol.setText(String.valueOf(num*co));
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Bottom sheet listing the group's item names. Picking one shows its name, sets total =
	 * current quantity × that item's real number and makes it mitem. For example, quantity 2 and
	 * real number 30 give 60.
	 */
	public void ShowPickDialogName(final List<ScoreItem_02> mItemList,final EditText tv_name,final TextView tv_num,final TextView scoreTatol) {
		final Dialog dialog=new Dialog(mActivity, R.style.transparentFrameWindowStyle);
		View view=mActivity.getLayoutInflater().inflate(R.layout.choose_listview, null);
		ListView mLv=view.findViewById(R.id.lv);
		ScoreDialogListAdapter ad=new ScoreDialogListAdapter(mItemList);
		mLv.setAdapter(ad);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				 tv_name.setText(mItemList.get(position).getScoreName());
				 
				 int num = Integer.parseInt( tv_num.getText()==null?"1":tv_num.getText().toString());
				 
				 int co = Integer.parseInt(mItemList.get(position).getScoreRealNum());
				 scoreTatol.setText(String.valueOf(num*co));
				 mitem=mItemList.get(position);
				dialog.dismiss();
			}
		});
		// The window is placed at the bottom: full width, height fitted to content, and y set to
		// the display height before the attributes are applied.
		dialog.setContentView(view,new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Bottom sheet for the quantity. The per-unit value is the typed amount in custom mode, with
	 * empty as 0, or the chosen item's real number otherwise. For example, real number 20 and a
	 * pick of "4" show 80.
	 */
	public void ShowPickDialogNum(final List<ScoreItem_02> mItemList,final List<String> ls,final TextView tv_name,final TextView tv_num,final TextView scoreTatol,String title) {
		final Dialog dialog=new Dialog(mActivity, R.style.transparentFrameWindowStyle);
		View view=mActivity.getLayoutInflater().inflate(R.layout.choose_listview_num, null);
		TextView dialog_title =view.findViewById(R.id.title);
		ListView mLv=view.findViewById(R.id.lv);
		dialog_title.setText(title);
		ScoreDialogListAdapterNum ad=new ScoreDialogListAdapterNum(ls);
		mLv.setAdapter(ad);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				
				String realNum = "0";
				if(tv_name.isEnabled()) {
					
					String str = (tv_name.getText()==null ||"".equals(tv_name.getText().toString().trim()))?"0":tv_name.getText().toString();
					realNum = str;
				}else {
					String tName =tv_name.getText()==null?"":tv_name.getText().toString();
					realNum =getRealNum(mItemList, tName);
				}
				
				int co = Integer.parseInt(realNum);
				 // The quantity is written before the total is computed, because the total reads
				 // it back from tv_num.
				 tv_num.setText(ls.get(position));
				 scoreTatol.setText(String.valueOf(Integer.parseInt(tv_num.getText().toString())*co));
					dialog.dismiss();
			}
		});
		dialog.setContentView(view,new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Receives the exchange result and holds the button and dialog of the request that created it.
	 */
	class ReSponseCallback implements OnResponseListener {

		private int type;
		private Dialog dlg;
		private Button button;
		public ReSponseCallback( int type, Dialog dlg,Button button) {
			this.type = type;
			this.dlg = dlg;
			this.button=button;
		}

		@Override
		public void onResponse(boolean isSuccess, int what, Object obj) {
			// The button is restored before any other handling, whatever the outcome.
			button.setClickable(true);
			button.setText("立即兑换");
			try {
				mActivity.dismissProgressDialog();
				mActivity.dismissProgressDialog();
				// On success a non-null map's resultMessage, or a default text, is shown and the
				// dialog closes. On failure obj is shown as text and the dialog stays open for
				// another try.
				if (isSuccess) {
					Map<String,String> returnMap = (Map<String,String>)obj;
					if(returnMap ==null){
						mActivity.showToast("服务器响应数据不正确！", 2000);
					}else{
						String operationResult = returnMap.get("operationResult");
						String resultMessage = (returnMap.get("resultMessage")==null?"兑换失败！":returnMap.get("resultMessage"));
						
						mActivity.showToast(resultMessage, 2000);
						dlg.dismiss();
					}
				} else {
					mActivity.showToast((String) obj, 2000);
				}
				
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Lists item names for the name picker; a new row view is inflated on every call rather than
	 * reusing convertView.
	 */
	class ScoreDialogListAdapter extends BaseAdapter{
		List<ScoreItem_02> lis;
		public ScoreDialogListAdapter(List<ScoreItem_02> lis) {
			this.lis=lis;
		}
		@Override
		public int getCount() {
			return  lis.size();
		}

		@Override
		public Object getItem(int position) {
			return lis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			View view=LayoutInflater.from(mActivity).inflate(R.layout.spinner_item, null);
			TextView tv=view.findViewById(R.id.spText);
			tv.setText(lis.get(position).getScoreName());
			return view;
		}
		
	}
	/**
	 * Linear scan where the last item whose name matches wins. It returns "1" when nothing matches
	 * or the list is empty. For example, with A→10 and B→20, "B" gives "20" and "C" gives "1".
	 */
	protected String getRealNum(List<ScoreItem_02> mItemList, String name) {
		String realNum= "1";
		for(int i=0;i<mItemList.size();i++) {
			String itemName=mItemList.get(i).getScoreName();
			if(name.equals(itemName)) {
				realNum=mItemList.get(i).getScoreRealNum();
			}
		}
		return realNum;
	}

	/**
	 * Lists the quantity strings as they are for the quantity picker.
	 */
	class ScoreDialogListAdapterNum extends BaseAdapter{
		List<String> lis;
		public ScoreDialogListAdapterNum(List<String> lis) {
			this.lis=lis;
		}
		@Override
		public int getCount() {
			return  lis.size();
		}
	
		@Override
		public Object getItem(int position) {
			return lis.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			View view=LayoutInflater.from(mActivity).inflate(R.layout.spinner_item, null);
			TextView tv=view.findViewById(R.id.spText);
			tv.setText(lis.get(position));
			return view;
		}
		
	}
}
