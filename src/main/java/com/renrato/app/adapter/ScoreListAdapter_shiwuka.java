/*
 * Binds list rows for groups of score items and runs a purchase dialog for each group. Each row
 * shows the first item of its group, loads that item's picture on a background thread and hands it
 * to the activity's handler. The row button opens a dialog with two bottom pickers: one for which
 * item of the group, one for a quantity from 1 to 10. The displayed total is the quantity times
 * the item's real number. The add button sends the item held in the shared field mitem, with the
 * displayed quantity, to the integral manager's addToCart.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem_02;
import com.renrato.app.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreListAdapter_shiwuka extends BaseAdapter {
	
	/**
	 * Set to the group's first item each time the purchase dialog opens and replaced when the name
	 * picker selects another; the add button reads it, so only the most recently opened dialog's
	 * choice is kept.
	 */
	ScoreItem_02 mitem = null;
	private HomeActivity mActivity;
	/**
	 * Each inner list is one row, so getCount and getItem work on groups, not single items; an
	 * inner list may be empty.
	 */
	private List<List<ScoreItem_02>> mDataList;
	public ScoreListAdapter_shiwuka(HomeActivity context,
			List<List<ScoreItem_02>> mDataList) {
		super();
		this.mActivity = context;
		this.mDataList = mDataList;
	}


	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
		// run once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.score_item_02, null);
			holder.llInfo = convertView.findViewById(R.id.re);

			holder.scoreName = convertView.findViewById(R.id.userName);

			holder.bt = convertView.findViewById(R.id.bt);
			holder.scoreIcon = convertView.findViewById(R.id.userIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every bound field must be set or cleared here
		// to avoid showing a previous row's data.
		displayItem(holder, position);
		return convertView;
	}

	private void displayItem(ViewHolder holder, final int position) {
		final List<ScoreItem_02> mItemList = mDataList.get(position);
		// An empty group clears the row, so no click listener is left on it.
		if(mItemList.size() == 0) {
			holder.scoreName.setText("");
			holder.scoreIcon.setTag(R.id.userIcon, null);
			holder.scoreIcon.setImageDrawable(null);
			holder.bt.setOnClickListener(null);
		}
		if(mItemList.size() > 0) {
			
			final ScoreItem_02 mitem = mItemList.get(0);
			String strPicUrl = mitem.getScorePicUrl();
			// parseInt throws NumberFormatException if the score type text is not an integer,
			// which aborts binding of this row.
			final int type = Integer.parseInt(mitem.getScoreType());
			holder.scoreName.setText(mitem.getScorepicturetype());
			setImageBitmap(holder.scoreIcon, strPicUrl);
			// The button is relabelled and given a fresh listener on every bind, so a recycled
			// button never keeps a listener that points at an older position or group.
			holder.bt.setText("立即兑换");
			holder.bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showLoginDialog1(mItemList, position,type);
					
				}
			});
		}
		
	}
	private void setImageBitmap(final ImageView imageView, final String url) {
		// The tag is set before the thread starts, and the thread compares it by reference. If the
		// row is rebound to another url object, or cleared to null for an empty group, the stale
		// bitmap is dropped instead of landing on the wrong row.
		imageView.setTag(R.id.userIcon, url);
		new Thread() {
			public void run() {
				Bitmap bitmap = ((HomeActivity) mActivity).getBitmap(url);
				Object current = imageView.getTag(R.id.userIcon);
				if (current != url) {
					return;
				}
				// The payload is a two-element list, image view first and bitmap second, sent as
				// message 998 so the view is touched on the handler's thread rather than this
				// worker thread.
				Message msg = new Message();
				msg.what = 998;
				List<Object> l = new ArrayList<Object>();
				l.add(imageView);
				l.add(bitmap);
				msg.obj = l;
				((HomeActivity) mActivity).mHandler.sendMessage(msg);
			}
		}.start();
	}
	public void showLoginDialog1(final List<ScoreItem_02> mItemList,final int pos , final int type) {
		// Quantity choices are the ten strings "1" through "10"; the first is the default shown
		// when the dialog opens.
		final List<String> dataLis = new ArrayList<String>();
		for(int i = 1; i < 11 ; i++) {
			dataLis.add(String.valueOf(i));
		}
		final Dialog dlg = new Dialog(mActivity, R.style.LoginDialog);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View window = inflater.inflate(R.layout.dialog_login_shiwuka, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		dlg.setCancelable(true);
		dlg.show();

		final TextView tv_num = window.findViewById(R.id.tv_num);
		final TextView scoreTatol = window.findViewById(R.id.scoreTatol);
		final TextView tv_name = window.findViewById(R.id.tv_name);
		final Button btLogin = window.findViewById(R.id.bt_login_dialog_login);
		final Button bt_add = window.findViewById(R.id.bt_add);
		ImageView ivCancel = window.findViewById(R.id.iv_cancel);
		
		// Resetting mitem here means that adding without using the name picker adds the group's
		// first item.
		mitem = mItemList.get(0);
		
		tv_name.setText(mItemList.get(0).getScoreName());
		tv_num.setText(dataLis.get(0));
		// The name was just set to the first item's name, so getRealNum returns that item's real
		// number and the total starts at quantity 1. For example, real number "50" shows "50".
		scoreTatol.setText(getRealNum(mItemList, tv_name));
		
		
		tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("");
				ShowPickDialogName(mItemList, tv_name, tv_num, scoreTatol);
			}
		});
		
		tv_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				ShowPickDialogNum(mItemList, dataLis, tv_name, tv_num, scoreTatol,"选择兑换数量");
			}
		});
		
		bt_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AddToShoppingCart(mitem, tv_num.getText().toString());
			}
		});

		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * The progress dialog is shown first and dismissed in the callback on both success and
	 * failure. On failure obj is shown through String.valueOf, so a null obj is shown as "null".
	 */
	protected void AddToShoppingCart(ScoreItem_02 item,String num) {
		mActivity.showLoadProgressDilog("", "", false, false);
		Map<String, Object> info = new HashMap();
		 info.put("userId", this.mActivity.getLocalUserId());
		 info.put("productId", item.getScoreCode());
		 info.put("productUrl", item.getScorePicUrl());
		 info.put("productName", item.getScoreName());
		 info.put("num", num);
		 info.put("price", item.getScoreRealNum());
		 // Subtotal is price times quantity, for example price "30" and num "3" give "90". Either
		 // value failing parseInt throws after the progress dialog is already showing.
		 info.put("subtotal", String.valueOf(Integer.parseInt(item.getScoreRealNum())*Integer.parseInt(num)));
		 ((IBusinessManager.IIntegralManager)this.mActivity.mBusinessManager.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER)).addToCart(new OnResponseListener() {
	            public void onResponse(boolean isSuccess, int what, Object obj)
	            {
	                ScoreListAdapter_shiwuka.this.mActivity.dismissProgressDialog();
	                System.out.println("");
	                if (!isSuccess)
	                  ScoreListAdapter_shiwuka.this.mActivity.showToast(String.valueOf(obj));
	                else
	                	ScoreListAdapter_shiwuka.this.mActivity.showToast("商品已经添加到购物车");
	            }
	          }
	        , info);
		
	}


	/**
	 * Lists every item name of the group in a bottom dialog; a pick updates the name, recomputes
	 * the total from the current quantity and moves mitem to the picked item.
	 */
	public void ShowPickDialogName(final List<ScoreItem_02> mItemList,final TextView tv_name,final TextView tv_num,
			final TextView scoreTatol) {
		final Dialog dialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
		View view = mActivity.getLayoutInflater().inflate(R.layout.choose_listview, null);
		ListView mLv = view.findViewById(R.id.lv);
		mLv.setAdapter(new ScoreDialogListAdapter(mItemList));
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				tv_name.setText(mItemList.get(arg2).getScoreName());
				
				// Example: quantity "4" and a picked item with real number "25" give a total of
				// 100.
				int num = Integer.parseInt((tv_num.getText()==null?"1":tv_num.getText().toString()));
				int co = Integer.parseInt(mItemList.get(arg2).getScoreRealNum());
				
				scoreTatol.setText(String.valueOf(num*co));
				mitem = mItemList.get(arg2);
				dialog.dismiss();
			}
		});

		// -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT, giving a full-width
		// dialog of content height.
		dialog.setContentView(view, new AbsListView.LayoutParams(-1, -2));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// 显示在屏幕底部
		wl.x = 0;
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();

		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Lists the quantity strings from ls in a bottom dialog titled with the given text; a pick
	 * updates the quantity and the total.
	 */
	public void ShowPickDialogNum(final List<ScoreItem_02> mItemList,final List<String> ls,final TextView tv_name,final TextView tv_num,
			final TextView scoreTatol,String title) {
		final Dialog dialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
		View view = mActivity.getLayoutInflater().inflate(R.layout.choose_listview_num, null);
		TextView dialog_title = view.findViewById(R.id.title);
		dialog_title.setText(title);
		ListView mLv = view.findViewById(R.id.lv);
		mLv.setAdapter(new ScoreDialogListAdapterNum(ls));
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The unit value comes from a lookup by the displayed name, not from mitem, so it
				// follows whatever name the name picker last set.
				String realNum = getRealNum(mItemList, tv_name);
				int co = Integer.parseInt(realNum);
				
				tv_num.setText(ls.get(arg2));
				
				// Example: picking index 2 shows "3"; with a unit of 20 the total becomes 60.
				scoreTatol.setText(String.valueOf(Integer.parseInt(tv_num.getText().toString())*co));
				
				dialog.dismiss();
			}
		});

		dialog.setContentView(view, new AbsListView.LayoutParams(-1, -2));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// 显示在屏幕底部
		wl.x = 0;
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();

		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Scans the whole list and keeps the last item whose name equals the displayed text, so with
	 * duplicate names the later item wins. With no match it returns "1". The value is returned
	 * unparsed, so callers' parseInt decides what happens on non-numeric text.
	 */
	protected String getRealNum(List<ScoreItem_02> mItemList,TextView tv_name) {
		
		String realNum = "1";
		for(int i =0; i < mItemList.size(); i++) {
			if(tv_name.getText().toString().equals(mItemList.get(i).getScoreName())){
				realNum = mItemList.get(i).getScoreRealNum();
			}
		}
		return realNum;
	}



	/**
	 * Shows item names for the name picker. It inflates a new view on every call, ignoring the
	 * recycled view, and every id is 0, so row identity comes from the position alone.
	 */
	class ScoreDialogListAdapter extends BaseAdapter {
		List<ScoreItem_02> lis;
		
		public ScoreDialogListAdapter(List<ScoreItem_02> lis) {
			super();
			this.lis = lis;
		}

		@Override
		public int getCount() {
			return lis.size();
		}

		@Override
		public Object getItem(int arg0) {
			return lis.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View v, ViewGroup arg2) {
			
			View view =  LayoutInflater.from(mActivity).inflate(R.layout.spinner_item, null);
			
			TextView tv = view.findViewById(R.id.spText);
			
			tv.setText(lis.get(arg0).getScoreName());
			
			return view;
		}
		
	}
	/**
	 * Same pattern as the name adapter, but it shows the quantity strings directly.
	 */
	class ScoreDialogListAdapterNum extends BaseAdapter {
		List<String> lis;
		
		public ScoreDialogListAdapterNum(List<String> lis) {
			super();
			this.lis = lis;
		}

		@Override
		public int getCount() {
			return lis.size();
		}

		@Override
		public Object getItem(int arg0) {
			return lis.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View v, ViewGroup arg2) {
			
			View view =  LayoutInflater.from(mActivity).inflate(R.layout.spinner_item, null);
			
			TextView tv = view.findViewById(R.id.spText);
			
			tv.setText(lis.get(arg0));
			
			return view;
		}
		
	}

	/**
	 * Handles an exchange response. It first restores the given button's clickability, label and
	 * background so the button is usable again whatever the outcome.
	 */
	class ReSponseCallback implements OnResponseListener {

	    private Button b;

	    private Dialog dlg;

	    private int type;

	    public ReSponseCallback(int type, Dialog dlg, Button b) {
	      this.type = type;
	      this.dlg = dlg;
	      this.b = b;
	    }
	    public void onResponse(boolean isSuccess, int what, Object obj) {
	    	b.setClickable(true);
	  		b.setText("立即兑换");
	  		b.setBackgroundResource(R.drawable.renrato_bg_login);
	      try {
	    	  
	    	  mActivity.dismissProgressDialog();
	        String msg = null;
	        mActivity.dismissProgressDialog();
	        // On success with a map, the server's resultMessage is shown, or a fallback text when
	        // absent, and the dialog is dismissed. A null map only shows an error toast and leaves
	        // the dialog open.
	        if (isSuccess) {
	          Map mMap = (Map)obj;
	          if (mMap == null) {
	        	  mActivity.showToast("服务器响应数据不正确！",2000);
	          } else {
	            String result = "0";
	            
	            if (mMap.get("operationResult") != null) {
	              result = (String)mMap.get("operationResult");
	            }

	            String reason = (String)mMap.get("resultMessage");
	            if (reason == null) {
	              reason = "兑换失败！";
	            }

	            msg = reason;
	            mActivity.showToast(msg,2000);
	            
	            dlg.dismiss();
	          }
	        } else {

	          // A failure payload must be a String; any cast or other exception is caught and
	          // ignored, so in that case no toast is shown.
	          msg = (String)obj;

	          mActivity.showToast(msg, 2000);
	        }
	      } catch (Exception localException) {
	      }
	    }
	  }

	/**
	 * Caches one row's views in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {

		RelativeLayout llInfo;
		TextView scoreName;
		ImageView scoreIcon;
		Button bt;
	}
}
