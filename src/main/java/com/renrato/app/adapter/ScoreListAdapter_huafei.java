/*
 * Backs a list in which each row holds a list of ScoreItem_02 but shows only the first item's
 * name, picture and an exchange button. Tapping the button opens a modal dialog prefilled with the
 * user's mobile. A row in that dialog opens a bottom picker of face values (30, 50, 100), which
 * writes the choice back into the dialog. On confirm, the input is checked and a parameter map is
 * sent through the integral manager. A ReSponseCallback then restores the button and shows the
 * server's message. The dialog's item is kept in the shared mitem field: it is set when the dialog
 * opens and read when confirm is tapped.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem_02;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.util.MatcherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 介绍：积分商品适配器
 */
public class ScoreListAdapter_huafei extends BaseAdapter {
	private HomeActivity mActivity;
	/**
	 * One entry per row; only index 0 of each inner list is displayed.
	 */
	private List<List<ScoreItem_02>> mDataList;
	/**
	 * Holds the item of the most recently opened exchange dialog; the confirm handler reads it
	 * when building the request.
	 */
	ScoreItem_02 mitem = null;

	public ScoreListAdapter_huafei(HomeActivity context,
			List<List<ScoreItem_02>> dataLis) {
		this.mActivity = context;
		this.mDataList = dataLis;
	}

	@Override
	public int getCount() {
		// Empty inner lists still count as rows and are drawn blank by displayItem.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; recycled rows take their cached
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.score_item_02, null);
			holder.llInfo = convertView.findViewById(R.id.re);
			holder.scoreName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.bt = convertView.findViewById(R.id.bt);
			holder.scoreIcon = (ImageView) convertView
					.findViewById(R.id.userIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on both paths, so a recycled row is fully rebound and no stale values remain.
		displayItem(holder, position);

		return convertView;
	}

	private void displayItem(ViewHolder holder, final int position) {
		// A new BitmapUtils is made per bind, and list_photo is shown if the picture fails to
		// load.
		final BitmapUtils utils = new BitmapUtils(mActivity);
		final List<ScoreItem_02> mItemList = mDataList.get(position);
		// An empty inner list clears the row's views instead of binding an item to them.
		if (mItemList.size() > 0) {
			ScoreItem_02 mitem = mItemList.get(0);
			String strPicUrl = mitem.getScorePicUrl();
			// parseInt throws NumberFormatException if the score type is not numeric; the parsed
			// type goes to the dialog and then to the callback.
			final int type = Integer.parseInt(mitem.getScoreType());
			holder.scoreName.setText(mitem.getScorepicturetype());
			utils.configDefaultLoadFailedImage(R.drawable.list_photo);
			utils.display(holder.scoreIcon, strPicUrl);
			holder.bt.setText("立即兑换");
			holder.bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this bind's inner list and type, so each row opens the
					// dialog for its own item.
					showLoginDialog1(mItemList, position, type);

				}
			});
		} else {
			holder.scoreName.setText("");
			holder.scoreIcon.setImageResource(R.drawable.list_photo);
			// Clearing the listener stops a recycled blank row from still opening the previous
			// item's dialog.
			holder.bt.setOnClickListener(null);
		}
	}

	/**
	 * Loads the bitmap off the main thread and posts message 998 to the activity's handler, with
	 * obj a list of [imageView, bitmap], leaving the view update to the handler.
	 */
	private void setImageBitmap(final ImageView imageView, final String url) {
		new Thread() {
			public void run() {
				Bitmap b = mActivity.getBitmap(url);
				Message msg = new Message();
				msg.what = 998;
				List<Object> l = new ArrayList<Object>();
				l.add(imageView);
				l.add(b);
				msg.obj = l;
				((HomeActivity) mActivity).mHandler.sendMessage(msg);
			};
		}.start();
	}

	class ViewHolder {
		RelativeLayout llInfo;
		TextView scoreName;
		ImageView scoreIcon;
		Button bt;
	}

	/**
	 * The dialog cannot be cancelled with back; it closes only through the cancel button or a
	 * response that carries a non-null result map.
	 */
	public void showLoginDialog1(final List<ScoreItem_02> mItemList, int pos,
			final int type) {
		// Face values offered in the picker; the first, "30", is shown by default.
		final List<String> dataLis = new ArrayList<String>();
		dataLis.add(String.valueOf(30));
		dataLis.add(String.valueOf(50));
		dataLis.add(String.valueOf(100));
		try {
			final Dialog dlg = new Dialog(mActivity, R.style.LoginDialog);
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View window = inflater.inflate(R.layout.dialog_login4, null);
			dlg.addContentView(window, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dlg.setCancelable(false);
			dlg.show();

			final EditText etAccount = (EditText) window
					.findViewById(R.id.et_login_dialog_account);
			// Prefilled from the local user's mobile, but still editable and validated on confirm.
			etAccount.setText(mActivity.getLocalUser().getMobile());

			final TextView scoreTatol = (TextView) window
					.findViewById(R.id.scoreTatol);

			final EditText etPassword = (EditText) window
					.findViewById(R.id.et_login_dialog_password);

			final TextView tv_count = (TextView) window
					.findViewById(R.id.tv_count);

			final Button btLogin = (Button) window
					.findViewById(R.id.bt_login_dialog_login);
			Button btCancel = (Button) window
					.findViewById(R.id.bt_login_dialog_cancel);

			final RelativeLayout imReNum = (RelativeLayout) window
					.findViewById(R.id.imReNum);
			// Uses the first item of the tapped row, matching what displayItem showed.
			mitem = mItemList.get(0);

			tv_count.setText(dataLis.get(0));

			scoreTatol.setText(dataLis.get(0));

			// The value row opens the picker, which writes into both tv_count and scoreTatol.
			imReNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowPickDialogNum(mItemList, dataLis, tv_count, scoreTatol,
							"选择兑换面值");

				}
			});
			btLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String account = etAccount.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					String count = tv_count.getText().toString();

					// Checks run in order: mobile, then password, then count. The first failure
					// shows a toast and returns before any request is sent.
					if (!MatcherUtil.isMobileNum(account)) {
						mActivity.showToast("请输入有效的手机号", 0);
						return;
					}
					if (TextUtils.isEmpty(password)) {
						mActivity.showToast("请输入密码", 0);
						return;
					}
					if (TextUtils.isEmpty(count)) {
						mActivity.showToast("请输入兑换个数", 0);
						return;
					}

					mActivity.showLoadProgressDilog("", "请稍后。。。", true, true);

					Map<String, String> info = new HashMap<String, String>();
					info.put("payPassword", password);
					info.put("mdseCode", mitem.getScoreCode());
					info.put("exChangeType", mitem.getScoreType());
					// The quantity is fixed at one. parValue carries the picked face value, so
					// picking 50 sends parValue "50".
					info.put("exChangeNum", "1");
					info.put("productName", mitem.getScoreName());
					info.put("phone", account);
					info.put("parValue", scoreTatol.getText().toString());
					info.put("userId", mActivity.getLocalUserId());

					mActivity.showLoadProgressDilog("", "正在兑换。。。", false,
							false);

					// The button is disabled so the request cannot be sent twice; ReSponseCallback
					// re-enables it.
					btLogin.setText("兑换中");
					btLogin.setClickable(false);
					IBusinessManager.IIntegralManager mIntegralManager = mActivity.mBusinessManager
							.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);
					mIntegralManager.queryIntegralExchange(
							new ReSponseCallback(type, dlg, btLogin), info);
				}
			});
			btCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Carries the type, dialog and button of one request so the response can update that dialog.
	 */
	class ReSponseCallback implements OnResponseListener {

		private int type;
		private Dialog dlg;
		private Button button;

		public ReSponseCallback(int type, Dialog dlg, Button button) {
			super();
			this.type = type;
			this.dlg = dlg;
			this.button = button;
		}

		@Override
		public void onResponse(boolean isSuccess, int what, Object obj) {
			// On every response, the progress dialog is hidden and the button restored before the
			// result is examined.
			mActivity.dismissProgressDialog();
			button.setText("立即兑换");
			button.setClickable(true);
			if (isSuccess) {
				@SuppressWarnings("unchecked")
				Map<String, String> returnMap = (Map<String, String>) obj;
				// A success flag with a null map shows an error toast and leaves the dialog open.
				if (returnMap == null) {
					mActivity.showToast("服务器响应数据不正确！", 2000);
					return;
				}
				String status = null;
				if (returnMap.get("operationResult") != null) {
					status = returnMap.get("operationResult");
				}
				String info = null;
				// The toast shows resultMessage, or a fixed failure text if it is absent. The
				// dialog is then dismissed for any non-null map, whatever operationResult holds.
				if (returnMap.get("resultMessage") == null) {
					info = "兑换失败！";
				} else {
					info = returnMap.get("resultMessage");
				}
				mActivity.showToast(info, 2000);
				dlg.dismiss();
			} else {
				// On failure obj is cast to String and shown. The dialog stays open so the user
				// can retry.
				String msg = (String) obj;
				mActivity.showToast(msg, 2000);
			}
		}
	}

	/**
	 * Shows the values in ls as a full-width list dialog. Selecting one updates both text views
	 * and closes the picker.
	 */
	public void ShowPickDialogNum(final List<ScoreItem_02> mItemList,
			List<String> ls, final TextView tv_count, final TextView scoreTatol, String title) {
		final List<String> numbers = ls;
		final Dialog dialog = new Dialog(mActivity,
				R.style.transparentFrameWindowStyle);
		View view1 = mActivity.getLayoutInflater().inflate(
				R.layout.choose_listview, null);
		TextView dialog_title = (TextView) view1
				.findViewById(R.id.dialog_title); // 设置标题
		dialog_title.setText(title);

		ListView mLv = view1.findViewById(R.id.lv); // 选择列表

		mLv.setAdapter(new ScoreDialogListAdapterNum(numbers));

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 2 sets both views to "100"; the request later reads parValue from
				// scoreTatol.
				tv_count.setText(numbers.get(position));
				scoreTatol.setText(tv_count.getText().toString());
				dialog.dismiss();
			}
		});

		dialog.setContentView(view1, new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window by the display height, with full width and wrapped height, so the
		// picker sits along the bottom of the screen.
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the dialog's window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	class ScoreDialogListAdapterNum extends BaseAdapter {
		List<String> numbers;

		public ScoreDialogListAdapterNum(List<String> numbers) {
			this.numbers = numbers;
		}

		@Override
		public int getCount() {
			return numbers.size();
		}

		@Override
		public Object getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; the item click handler uses only the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call with no recycling, one per face value.
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.spinner_item, null);
			TextView tv = (TextView) view
					.findViewById(R.id.spText);
			tv.setText(numbers.get(position));
			return view;

		}
	}

}
