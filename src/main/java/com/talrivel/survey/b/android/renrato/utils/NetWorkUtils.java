/*
 * Wraps the survey app's server calls. Each request method builds a JSON object, usually holding
 * the phone number from UserDataUtils.getUserCode(). It posts that object as the single form field
 * "jsonstr" through a new CiInfoHttpConnect and reads the reply's jsonstr.ReturnMsgDto.resultCode.
 * Several methods then write the returned records into local tables (cases, loss items, messages
 * and the four loss-detail tables), stamping rows with the login phone number through
 * setLoginMobile. Results come back as plain strings: a result code, the "交互成功"/"交互失败" status
 * texts, the connection-error text passed through unchanged, or null. All network and database
 * work runs on the caller's thread.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossAccessory;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossFit;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossItem;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossMain;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossRepair;
import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.LossItemDto;
import com.talrivel.survey.b.android.renrato.model.LossSingleDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossAccessoryDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossFitDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossItemDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossMainDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossRepairDto;
import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is only the Context, the two network-state fields written by getConnectState, and
 * the loss-table helpers that getLossDetailsInfomation assigns. Every request creates its own
 * connection and database helper objects, so calls do not depend on each other's order.
 */
public class NetWorkUtils {

	private Context context;

	private HttpClient httpClient;

	public static enum NetWorkState {
		WIFI, MOBILE, NONE
	}

	/**
	 * Written only as a side effect of getConnectState. They stay null until it runs, and they
	 * keep their previous values when the Wi-Fi info object is missing or an exception occurs.
	 */
	public NetworkInfo.State wifiState = null;
	public NetworkInfo.State mobileState = null;

	/**
	 * Assigned to new instances on each getLossDetailsInfomation call and not read by any other
	 * shown method.
	 */
	private DBMobileLossMain dbMobileLossMain;
	private DBMobileLossAccessory dbMobileLossAccessory;
	private DBMobileLossFit dbMobileLossFit;
	private DBMobileLossRepair dbMobileLossRepair;

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	/**
	 * Makes a value safe to splice into the hand-built where clauses below. String.valueOf turns
	 * null into the text "null", and sqlEscapeString then wraps the value in single quotes and
	 * doubles any embedded quote. For example, A'1 becomes 'A''1' and a null case number becomes
	 * 'null', which matches the literal text rather than SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Reports whether Wi-Fi or mobile data is usable, recording both states in the public fields
	 * along the way. Any exception, such as getSystemService returning null, is turned into false
	 * instead of reaching the caller.
	 */
	public boolean getConnectState() {

		boolean ConnectState = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			manager.getActiveNetworkInfo();
			// 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. A device without mobile
			// data has no mobile info object; its state then stays null.
			if (manager.getNetworkInfo(1) != null) {
				wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				mobileState = manager.getNetworkInfo(0) == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				// Wi-Fi down but mobile connected: online. Example: wifi DISCONNECTED and mobile
				// CONNECTED gives true.
				if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {
					ConnectState = true;
				} else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
					ConnectState = false;
				} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
					ConnectState = true;
				} else {
					ConnectState = false;
				}
			}else{
				ConnectState = false;
			}
		} catch (Exception e) {
			return false;
		}

		return ConnectState;
	}

	/**
	 * 获取保单项目信息
	 * 
	 * @param registNo
	 */
	public String getDocumentCaseInfo(String registNo) {
		// Returns the raw body of getPolicyItem.action without parsing it, so callers must handle
		// the JSON, the connection-error text, or null after any exception.
		JSONObject obj = new JSONObject();
		context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String Resultstr = null;

		try {
			obj.put("registNo", registNo);
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			Resultstr = ciInfoHttpConnect.getBaseInfo(pair, context, "getPolicyItem.action", Constants.ACCESS_HTTP);
		} catch (Exception e) {
			e.printStackTrace();
			Resultstr = null;
		}

		return Resultstr;
	}

	/**
	 * 注销接口
	 */
	public String logOut() {
		// Sent over the HTTPS access mode. The return is the server's resultCode, the
		// connection-error text unchanged, or null when the reply is null, unparsable or lacks the
		// expected keys, because equals or the JSON getters then throw into the catch.
		JSONObject obj = new JSONObject();
		String Resultstr = null;
		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			Resultstr = ciInfoHttpConnect.getBaseInfo(pair, context, "loginOut.action", Constants.ACCESS_HTTPS);
			// The reply is expected to be shaped as
			// {"jsonstr":{"ReturnMsgDto":{"resultCode":...}}}, and the same unwrapping is repeated
			// by most methods in this class.
			if (!Resultstr.equals("网络连接失败")) {
				JSONObject jsonstr = new JSONObject(Resultstr);
				JSONObject json = jsonstr.getJSONObject("jsonstr");
				JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
				Resultstr = ReturnMsgDto.getString("resultCode");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Resultstr = null;
		}

		return Resultstr;
	}

	/**
	 * 申请改派接口
	 * 
	 */
	public String applicationChange(CaseInfoDto caseInfo, String reassignment) {
		JSONObject obj = new JSONObject();
		// The local uuid actually holds getCaseNo() and is sent as registNo, while caseUuid holds
		// getUuid() and is sent as uuid. Keep that mapping when editing the request.
		String uuid = caseInfo.getCaseNo();
		String caseUuid = caseInfo.getUuid();
		String resultstr = null;
		try {
			obj.put("registNo", uuid);
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			obj.put("applySchePlat", "2");
			obj.put("applyScheType", "1");
			obj.put("uuid", caseUuid);
			obj.put("applyScheReason", reassignment);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			resultstr = ciInfoHttpConnect.getBaseInfo(pair, context, "applySched.action", Constants.ACCESS_HTTP);
			// Same contract as logOut: the result code on a parsed reply, the connection-error
			// text passed through, or null on any exception.
			if (!resultstr.equals("网络连接失败")) {
				JSONObject jsonstr = new JSONObject(resultstr);
				JSONObject json = jsonstr.getJSONObject("jsonstr");
				JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
				resultstr = ReturnMsgDto.getString("resultCode");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultstr = null;
		}
		return resultstr;
	}

	/**
	 * 单证列表接口
	 */
	public String getBillsList() {

		// Downloads the user's document list and stores loss items locally. Returns "交互成功" for
		// result code 1, "交互失败" for 0, and the connection-error text when the request fails. It
		// returns null for any other code or when an exception stops processing midway.
		DBMobileLossItem dbMobileLossItem = new DBMobileLossItem(context);// 单证
		JSONObject obj = new JSONObject();
		DBCaseInfo dbcaseinfo = new DBCaseInfo(context);
		String Resultstr = null;

		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			JSONObject json = new JSONObject();
			json.put("login", obj);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			// Only obj goes into the request; the phone number is the whole payload.
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "getLossList.action", Constants.ACCESS_HTTP);
			// The check must come before parsing, because the connection-error text is not JSON
			// and new JSONObject would throw on it.
			if (result.equals("网络连接失败")) {
				Resultstr = result;
				return Resultstr;
			}

			JSONObject jsonstr = new JSONObject(result);
			JSONObject json2 = jsonstr.getJSONObject("jsonstr");
			JSONObject Returninfo = json2.getJSONObject("ReturnMsgDto");
			String resultCode = Returninfo.getString("resultCode");

			if (resultCode.equals("1")) {

				JSONArray lossItemDtoList = json2.getJSONArray("lossItemDtoList");

				ArrayList<LossItemDto> LossItemDtoList;
				{
					LossItemDtoList = new ArrayList<LossItemDto>();

					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

					// Gson parses dates in the list with the pattern yyyy-MM-dd HH:mm:ss. Each
					// LossItemDto then contributes its nested lossItemSurveyTypeList of items.
					LossItemDtoList = gson.fromJson(lossItemDtoList.toString(), new TypeToken<List<LossItemDto>>() {
					}.getType());
					Log.i("syso", "LossItemDtoList:" + LossItemDtoList.size());

					for (int index = 0; index < LossItemDtoList.size(); index++) {
						LossItemDto tmp = LossItemDtoList.get(index);

						List<MobileLossItemDto> lossItemSurveyTypeList = tmp.getLossItemSurveyTypeList();
						// A LossItemDto whose nested list is null makes this loop throw. The outer
						// catch then leaves the result null while items already inserted stay in
						// the table.
						for (MobileLossItemDto mobileLossItemDto : lossItemSurveyTypeList) {
							// CaseNo plus LossID identifies an item locally. Only unseen pairs are
							// inserted, so an existing row is never updated from the server. For
							// example, if case C1 with loss L2 is already stored, a newer server
							// copy of C1/L2 is ignored.
							MobileLossItemDto LossItemDto1 = dbMobileLossItem.findNameByCondition("CaseNo = " + quote(mobileLossItemDto.getCaseNo()) + " and LossID = "
									+ quote(mobileLossItemDto.getLossID()));
							Log.i("KKK", "caseNo:*****************：" + mobileLossItemDto.getCaseNo());
							Log.i("KKK", "Flag:*****************：" + mobileLossItemDto.getFlag());

							if (LossItemDto1 == null) {
								// 存登录用户号码进loginMobile字段
								mobileLossItemDto.setLoginMobile(new UserDataUtils(context).getUserCode());
								dbMobileLossItem.insert(mobileLossItemDto);
							}
						}
					}

					// Set only after every item is processed, so a failure partway through never
					// reports success.
					Resultstr = "交互成功";
				}

			}
			if (resultCode.equals("0")) {
				Resultstr = "交互失败";
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return Resultstr;

	}

	/**
	 * 查勘列表接口
	 * 
	 * @param pageSize
	 * @param pageNumber
	 * @param isFinish
	 */
	public String getCaseList(String pageSize, String pageNumber, String isFinish) {

		// Downloads one page of the user's cases, selected by the string parameters pageSize,
		// pageNo and isFinish, and caches them. Return values follow getBillsList; the "没有案件"
		// extMessage also counts as success with nothing stored.
		JSONObject obj = new JSONObject();
		DBCaseInfo dbcaseinfo = new DBCaseInfo(context);
		String Resultstr = null;

		try {
			String phoneNo = new UserDataUtils(context).getUserCode();
			obj.put("phoneNo", phoneNo);
			obj.put("pageSize", pageSize);
			obj.put("pageNo", pageNumber);
			obj.put("isFinish", isFinish);
			JSONObject json = new JSONObject();
			json.put("login", obj);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "getCaseList.action", Constants.ACCESS_HTTP);

			if (result.equals("网络连接失败")) {
				Resultstr = result;
				return Resultstr;
			}

			JSONObject jsonstr = new JSONObject(result);
			JSONObject json2 = jsonstr.getJSONObject("jsonstr");
			JSONObject Returninfo = json2.getJSONObject("ReturnMsgDto");
			String resultCode = Returninfo.getString("resultCode");
			String msg = Returninfo.getString("extMessage");

			if (resultCode.equals("1")) {
				// When extMessage is "没有案件" the reply carries no caseInfoList, so parsing is
				// skipped rather than failing on the missing key.
				if (!msg.equals("没有案件")) {

					JSONArray caseInfoList = json2.getJSONArray("caseInfoList");

					ArrayList<CaseInfoDto> PrpmCaseInfoList;
					{
						PrpmCaseInfoList = new ArrayList<CaseInfoDto>();

						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

						PrpmCaseInfoList = gson.fromJson(caseInfoList.toString(), new TypeToken<List<CaseInfoDto>>() {
						}.getType());

						if (PrpmCaseInfoList != null && PrpmCaseInfoList.size() > 0) {

							for (int i = 0; i < PrpmCaseInfoList.size(); i++) {
								CaseInfoDto tmp = PrpmCaseInfoList.get(i);

								String caseNo = tmp.getCaseNo();
								// The server copy replaces the whole local row: any row with the
								// same CaseNo is deleted and the new object inserted, stamped with
								// the current login. Unlike updateCaseStustas, no status guard
								// applies here, so a locally cached status 8 is replaced by
								// whatever status the server sends.
								CaseInfoDto caseInfoDto = dbcaseinfo.findNameByCondition("CaseNo = " + quote(caseNo));
								if (caseInfoDto != null) {
									dbcaseinfo.deleteByCondition("CaseNo = " + quote(caseNo));
								}
								tmp.setLoginMobile(new UserDataUtils(context).getUserCode());
								dbcaseinfo.insert(tmp);
							}
						}

						Resultstr = "交互成功";

					}

				} else {
					Resultstr = "交互成功";
				}
			}
			if (resultCode.equals("0")) {
				Resultstr = "交互失败";
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return Resultstr;
	}

	/**
	 * 修改案件状态接口
	 * 
	 * @return
	 */
	public String updateCaseStustas() {
		// Syncs case statuses from the server. It collects the Uuids of this user's cases whose
		// CaseStatus is 0, 1, 8 or 3, asks getCaseStatus.action for their current status, and
		// rewrites each differing local row. Returns "交互成功", "交互失败", the connection-error text, an
		// empty reply unchanged, or null.
		JSONObject obj = new JSONObject();
		JSONArray CaseUuids = new JSONArray();
		DBCaseInfo dbcaseinfo = new DBCaseInfo(context);
		String Resultstr = null;

		try {

			String phoneNo = new UserDataUtils(context).getUserCode();

			List<CaseInfoDto> caseList = dbcaseinfo.findByCondition("LoginMobile = " + quote(phoneNo) + " and CaseStatus in ('0','1','8','3')");
			for (int i = 0; i < caseList.size(); i++) {
				// Uuids are placed at consecutive indexes, so an empty query result sends an empty
				// caseUuids array.
				CaseUuids.put(i, caseList.get(i).getUuid());
			}
			obj.put("phoneNo", phoneNo);
			obj.put("caseUuids", CaseUuids);
			Log.i("syso", obj.toString());
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));

			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "getCaseStatus.action", Constants.ACCESS_HTTP);

			// An empty body is returned as-is before parsing, because new JSONObject("") would
			// throw.
			if (result.equals("网络连接失败") || TextUtils.isEmpty(result)) {
				Resultstr = result;
				return Resultstr;
			}

			JSONObject jsonstr = new JSONObject(result);
			JSONObject json2 = jsonstr.getJSONObject("jsonstr");
			JSONObject Returninfo = json2.getJSONObject("ReturnMsgDto");
			String resultCode = "";
			String msg = "";
			if (Returninfo != null) {
				resultCode = Returninfo.getString("resultCode");
				msg = Returninfo.getString("extMessage");
			}

			if (resultCode.equals("1")) {
				if (!msg.equals("没有案件")) {
					JSONArray caseInfoList = json2.getJSONArray("caseInfoList");

					ArrayList<JSONObject> PrpmCaseInfoList;
					{
						PrpmCaseInfoList = new ArrayList<JSONObject>();

						if (caseInfoList != null && caseInfoList.length() > 0) {
							for (int i = 0; i < caseInfoList.length(); i++) {

								// Each entry must carry string fields caseStatus and uuid.
								// caseStatus must be numeric because Integer.valueOf later
								// converts it for the DTO.
								JSONObject temp = (JSONObject) caseInfoList.get(i);
								String caseStatus = temp.getString("caseStatus");
								String uuid = temp.getString("uuid");
								CaseInfoDto nameByCondition = dbcaseinfo.findNameByCondition("Uuid= " + quote(uuid));
								// Prefixing "" turns the stored status, whatever its type, into a
								// string so it can be compared with the server's text value.
								String dbStatus = "" + nameByCondition.getCaseStatus();
								if (dbStatus.equals("8")) {
									// 本地状态为8时，服务端返回0、1、3不覆盖
									if (!caseStatus.equals("0") && !caseStatus.equals("1") && !caseStatus.equals("3")) {
										if (!dbStatus.equals(caseStatus)) {
											nameByCondition.setCaseStatus(Integer.valueOf(caseStatus));
											dbcaseinfo.deleteByCondition("Uuid= " + quote(uuid));
											dbcaseinfo.insert(nameByCondition);
										}
									}
								} else {
									// Any other local status simply follows the server. For
									// example, local 1 with server 3 becomes 3; local 3 with
									// server 3 is left alone.
									if (!dbStatus.equals(caseStatus)) {
										// The row is updated by delete-then-insert of the modified
										// object, which keeps every other column as it was read.
										nameByCondition.setCaseStatus(Integer.valueOf(caseStatus));
										dbcaseinfo.deleteByCondition("Uuid= " + quote(uuid));
										dbcaseinfo.insert(nameByCondition);
									}
								}

							}
						}

						Resultstr = "交互成功";

					}

				} else {
					Resultstr = "交互成功";
				}
			}
			if (resultCode.equals("0")) {
				Resultstr = "交互失败";
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return Resultstr;
	}

	/**
	 * 修改案件状态接口 根据案件号
	 * 
	 * @param caseNo
	 * @return
	 */
	public String updateCaseStatus(String caseNo) {
		// Same status sync as updateCaseStustas, limited to one case number for the current user.
		// It uses the same 8-versus-0/1/3 rule and the same return values, except that an empty
		// reply goes on to parsing and ends as null through the catch.
		JSONObject obj = new JSONObject();
		JSONArray CaseUuids = new JSONArray();
		DBCaseInfo dbcaseinfo = new DBCaseInfo(context);
		String Resultstr = null;
		String resultstr = null;

		try {

			String phoneNo = new UserDataUtils(context).getUserCode();

			// Only rows in status 0, 1, 8 or 3 are sent. A case in any other local status produces
			// an empty caseUuids array.
			List<CaseInfoDto> caseList = dbcaseinfo.findByCondition("LoginMobile = " + quote(phoneNo) + " and CaseStatus in ('0','1','8','3')" + "  and CaseNo = " + quote(caseNo)
					+ " ");
			for (int i = 0; i < caseList.size(); i++) {
				CaseUuids.put(i, caseList.get(i).getUuid());
			}
			obj.put("phoneNo", phoneNo);
			obj.put("caseUuids", CaseUuids);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			resultstr = ciInfoHttpConnect.getBaseInfo(pair, context, "getCaseStatus.action", Constants.ACCESS_HTTP);

			// A null reply passes this check and fails in new JSONObject, which the catch turns
			// into a null return.
			if (resultstr != null && resultstr.equals("网络连接失败")) {
				Resultstr = resultstr;
				return Resultstr;
			}

			JSONObject jsonstr = new JSONObject(resultstr);
			JSONObject json2 = jsonstr.getJSONObject("jsonstr");
			JSONObject Returninfo = json2.getJSONObject("ReturnMsgDto");
			String resultCode = "";
			String msg = "";
			if (Returninfo != null) {
				resultCode = Returninfo.getString("resultCode");
				msg = Returninfo.getString("extMessage");
			}

			if (resultCode.equals("1")) {
				if (!msg.equals("没有案件")) {
					JSONArray caseInfoList = json2.getJSONArray("caseInfoList");

					ArrayList<JSONObject> PrpmCaseInfoList;
					{
						PrpmCaseInfoList = new ArrayList<JSONObject>();

						if (caseInfoList != null && caseInfoList.length() > 0) {
							for (int i = 0; i < caseInfoList.length(); i++) {

								JSONObject temp = (JSONObject) caseInfoList.get(i);
								String caseStatus = temp.getString("caseStatus");
								String uuid = temp.getString("uuid");
								CaseInfoDto nameByCondition = dbcaseinfo.findNameByCondition("Uuid= " + quote(uuid));
								String dbStatus = "" + nameByCondition.getCaseStatus();
								if (dbStatus.equals("8")) {
									// 本地状态为8时，服务端返回0、1、3不覆盖
									if (!caseStatus.equals("0") && !caseStatus.equals("1") && !caseStatus.equals("3")) {
										if (!dbStatus.equals(caseStatus)) {
											nameByCondition.setCaseStatus(Integer.valueOf(caseStatus));
											dbcaseinfo.deleteByCondition("Uuid= " + quote(uuid));
											dbcaseinfo.insert(nameByCondition);
										}
									}
								} else {
									if (!dbStatus.equals(caseStatus)) {
										nameByCondition.setCaseStatus(Integer.valueOf(caseStatus));
										dbcaseinfo.deleteByCondition("Uuid= " + quote(uuid));
										dbcaseinfo.insert(nameByCondition);
									}
								}

							}
						}

						Resultstr = "交互成功";

					}

				} else {
					Resultstr = "交互成功";
				}
			}
			if (resultCode.equals("0")) {
				Resultstr = "交互失败";
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return Resultstr;
	}

	/**
	 * 修改密码
	 * 
	 * @param oldpassword
	 * @param newpassword
	 */
	public String changePassWord(String oldpassword, String newpassword) {
		// Sent over the HTTPS access mode. Returns the result code, the connection-error text, or
		// null on a JSON error. Only JSONException is caught, so a null reply raises
		// NullPointerException to the caller.
		JSONObject obj = new JSONObject();
		String resultCode = null;
		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			obj.put("oldPassWord", oldpassword);
			obj.put("newPassWord", newpassword);

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));

			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "updatePassWord.action", Constants.ACCESS_HTTPS);
			resultCode = result;
			if (!result.equals("网络连接失败")) {

				JSONObject jsonstr = new JSONObject(result);
				JSONObject json = jsonstr.getJSONObject("jsonstr");
				JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
				resultCode = ReturnMsgDto.getString("resultCode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = null;
		}

		return resultCode;
	}

	/**
	 * 确认案件状态接口
	 * 
	 * @param registNo
	 * @param lossId
	 * @return
	 */
	public String caseStatusConfirm(String registNo, String lossId) {
		// Unlike most requests, this one sends no phone number, only registNo and lossId, and it
		// uses the HTTPS access mode. The return contract matches changePassWord.
		JSONObject obj = new JSONObject();
		String resultCode = null;
		try {
			obj.put("registNo", registNo);
			obj.put("lossId", lossId);

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));

			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "caseStatusConfirm.action", Constants.ACCESS_HTTPS);
			resultCode = result;
			if (!result.equals("网络连接失败")) {

				JSONObject jsonstr = new JSONObject(result);
				JSONObject json = jsonstr.getJSONObject("jsonstr");
				JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
				resultCode = ReturnMsgDto.getString("resultCode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = null;
		}
		return resultCode;
	}

	/**
	 * Mobile上线报告接口
	 * 
	 */
	public String MobileuserOnline() {
		// Reports the user as online. Resultstr is never assigned, so the method returns null in
		// every case; the reply is only logged.
		JSONObject obj = new JSONObject();
		String Resultstr = null;
		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "mobileuserOnline.action", Constants.ACCESS_HTTP);
			Log.i("syso", "result:" + result + "校验手机");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Resultstr;
	}

	/**
	 * 获取新消息
	 * 
	 * @param pageNo
	 * @param condition
	 */
	public String getInfomationFromNet(String pageNo, String condition) {
		// Fetches one page of messages, ten per page, and stores new ones locally. Returns "交互成功"
		// for code 1, "交互失败" for any other code, the connection-error text unchanged, or null on a
		// JSON error.
		String resultstr = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			obj.put("pageSize", "10"); // 每页显示数量
			obj.put("pageNo", pageNo); // 页数
			obj.put("appType", "");

			// A null or empty condition is sent as "", so the key is always present in the
			// request.
			if (TextUtils.isEmpty(condition)) {
				obj.put("condition", "");
			} else {
				obj.put("condition", condition); // 查询条件
			}
			Log.i("KKK", "下拉的参数******************:" + obj.toString());

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			String result = ciInfoHttpConnect
					.getBaseInfo(pair, context, "getNewsMessage.action", Constants.ACCESS_HTTP);
			if (!result.equals("网络连接失败")) {
				JSONObject jsonstr = new JSONObject(result);
				JSONObject jonobject = jsonstr.getJSONObject("jsonstr");
				JSONObject Returninfo = jonobject
						.getJSONObject("ReturnMsgDto");
				resultstr = Returninfo.getString("resultCode");
				if (resultstr.equals("1")) { // 交互成功
					JSONArray PrpmSendMessagelist = jonobject
							.getJSONArray("prpmSendMessagelist");

					ArrayList<MobileSendMessageDto> MobileSendMessageDtoList = new ArrayList<MobileSendMessageDto>();

					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					MobileSendMessageDtoList = gson.fromJson(PrpmSendMessagelist.toString(), 
							new TypeToken<List<MobileSendMessageDto>>() {}.getType());
					
				    DBPrpMobileSendMessage dbPrpMobileSendMessage = new DBPrpMobileSendMessage(context);
				    
					// Each message has its own try, so one bad record is skipped while the rest
					// are still stored. The method still reports success afterwards.
					for (int i = 0; i < MobileSendMessageDtoList.size(); i++) {
						try {
							MobileSendMessageDto tmp = MobileSendMessageDtoList.get(i);
							
							// Messages already stored under the same Uuid are skipped, which keeps
							// their local read flag. New ones are stamped with the login, and a
							// missing IsRead is set to "0".
							MobileSendMessageDto findX = dbPrpMobileSendMessage.findNameByCondition("Uuid = " + quote(tmp.getUuid()));
							
							if (findX == null ) {
							tmp.setLoginMobile(new UserDataUtils(context).getUserCode());
							if (TextUtils.isEmpty(tmp.getIsRead())) {
								tmp.setIsRead("0");
							}
							dbPrpMobileSendMessage.insert(tmp);
							} 
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
                    resultstr = "交互成功";
				} else { // 交互失败
					resultstr = "交互失败";
				}
			} else {
				resultstr = result;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			resultstr = null;
		}
		return resultstr;
	}

	/**
	 * 单多选消息
	 * 
	 * @param caseUuids
	 * @param operatorType
	 */
	public String SettingInfomation(JSONArray caseUuids, String operatorType) {
		// Applies operatorType to the given message Uuids on the server. Returns the result code,
		// the connection-error text, or null on a JSON error; no phone number is sent.
		String resultCode = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("messageUuids", caseUuids);
			obj.put("operatorType", operatorType);
			Log.i("KKK", "obj**********:"+obj.toString());
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));

			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context,
					"operatorSendMessage.action", Constants.ACCESS_HTTP);
			resultCode = result;
			if (!result.equals("网络连接失败")) {

				JSONObject jsonstr = new JSONObject(result);
				JSONObject json = jsonstr.getJSONObject("jsonstr");
				JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
				resultCode = ReturnMsgDto.getString("resultCode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = null;
		}

		return resultCode;
	}

	/**
	 * 获取定损单详情信息
	 * 
	 * @param caseNo
	 * @param lossId
	 * @param lossType
	 */
	public String getLossDetailsInfomation(String caseNo, String lossId, String lossType) {

		// Fetches one loss detail and replaces the local loss tables with it. Resultstr starts as
		// "交互失败" so that the JSON-error path reports failure instead of null.
		String resultstr = null;
		String Resultstr = "交互失败";
		JSONObject obj = new JSONObject();
		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			obj.put("registNo", caseNo); // 案件号
			obj.put("lossId", lossId); // 定损单id号
			obj.put("lossType", lossType); // loss类型

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			String result = ciInfoHttpConnect.getBaseInfo(pair, context, "getSingleLoss.action", Constants.ACCESS_HTTP);
			Log.i("syso", "result:" + result);
			if (!result.equals("网络连接失败")) {
				JSONObject jsonstr = new JSONObject(result);
				JSONObject jonobject = jsonstr.getJSONObject("jsonstr");
				JSONObject Returninfo = jonobject.getJSONObject("ReturnMsgDto");
				resultstr = Returninfo.getString("resultCode");

				if (resultstr.equals("1")) { // 交互成功
					JSONObject lossSingleDto = jonobject.getJSONObject("lossSingleDto");

					LossSingleDto LossSingleDto1 = new LossSingleDto();

					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

					LossSingleDto1 = gson.fromJson(lossSingleDto.toString(), new TypeToken<LossSingleDto>() {
					}.getType());

					// All four parts must be non-null before anything is written. If any is
					// missing, the result is "暂无相关案件" and the tables are left untouched.
					if (LossSingleDto1 != null && LossSingleDto1.getLossAccessoryList() != null && LossSingleDto1.getPrpmLossFitList() != null
							&& LossSingleDto1.getPrpmLossMain() != null && LossSingleDto1.getPrpmLossRepair() != null) {

						// Each table is emptied and refilled only when the new list is non-empty,
						// so the tables hold one loss at a time for every login. For example, a
						// reply with an empty accessory list leaves the previous loss's accessory
						// rows in place.
						try {
							MobileLossMainDto prpmLossMain = LossSingleDto1.getPrpmLossMain();
							dbMobileLossMain = new DBMobileLossMain(context);
							if (prpmLossMain != null) {
								// The main record uses the same wipe-then-insert pattern, except
								// it is written as a single object rather than a list.
								List<MobileLossMainDto> findAll = dbMobileLossMain.findAll();
								if (findAll != null && findAll.size() > 0) {
									for (MobileLossMainDto mobileLossMainDto : findAll) {
										dbMobileLossMain.delete(mobileLossMainDto);
									}
								}

								prpmLossMain.setLoginMobile(new UserDataUtils(context).getUserCode());
								dbMobileLossMain.insert(prpmLossMain);
							}

							List<MobileLossAccessoryDto> lossAccessoryList = LossSingleDto1.getLossAccessoryList();

							dbMobileLossAccessory = new DBMobileLossAccessory(context);
							if (lossAccessoryList != null && lossAccessoryList.size() > 0) {
								List<MobileLossAccessoryDto> findAll = dbMobileLossAccessory.findAll();

								if (findAll != null && findAll.size() > 0) {
									for (MobileLossAccessoryDto mobileLossAccessoryDto : findAll) {
										dbMobileLossAccessory.delete(mobileLossAccessoryDto);
									}
								}

								for (MobileLossAccessoryDto mobileLossAccessoryDto : lossAccessoryList) {
									mobileLossAccessoryDto.setLoginMobile(new UserDataUtils(context).getUserCode());
								}
								dbMobileLossAccessory.insertAll(lossAccessoryList);
							}

							List<MobileLossFitDto> prpmLossFitList = LossSingleDto1.getPrpmLossFitList();
							dbMobileLossFit = new DBMobileLossFit(context);
							if (prpmLossFitList != null && prpmLossFitList.size() > 0) {
								List<MobileLossFitDto> findAll = dbMobileLossFit.findAll();
								if (findAll != null && findAll.size() > 0) {
									for (MobileLossFitDto mobileLossFitDto : findAll) {
										dbMobileLossFit.delete(mobileLossFitDto);
									}
								}

								for (MobileLossFitDto mobileLossFitDto : prpmLossFitList) {
									mobileLossFitDto.setLoginMobile(new UserDataUtils(context).getUserCode());
								}

								dbMobileLossFit.insertAll(prpmLossFitList);
							}

							List<MobileLossRepairDto> prpmLossRepairList = LossSingleDto1.getPrpmLossRepair();
							dbMobileLossRepair = new DBMobileLossRepair(context);
							if (prpmLossRepairList != null && prpmLossRepairList.size() > 0) {
								List<MobileLossRepairDto> findAll = dbMobileLossRepair.findAll();

								for (MobileLossRepairDto mobileLossRepairDto : findAll) {
									dbMobileLossRepair.delete(mobileLossRepairDto);
								}

								for (MobileLossRepairDto mobileLossRepairDto : prpmLossRepairList) {
									mobileLossRepairDto.setLoginMobile(new UserDataUtils(context).getUserCode());
								}
								dbMobileLossRepair.insertAll(prpmLossRepairList);
							}
						} catch (Exception e) {
							// A failure midway returns at once and can leave earlier tables
							// already replaced while later ones still hold the previous loss.
							e.printStackTrace();
							return "交互失败";
						}
						resultstr = "交互成功";
					} else {
						resultstr = "暂无相关案件";
					}
				} else { // 交互失败
					resultstr = "交互失败";
				}
				// On a parsed reply the result is "交互成功", "暂无相关案件" or "交互失败". Otherwise the
				// connection-error text is passed through.
				Resultstr = resultstr;
			} else {
				Resultstr = result;
			}

		} catch (JSONException e) {
			e.printStackTrace();

			Resultstr = "交互失败";
		}
		return Resultstr;
	}

	/**
	 * 查勘列表接口
	 * 
	 * @param registNo
	 */
	public String getCaseInfo2(String registNo) {

		// Requests the case list for one registNo and caches it. Unlike getCaseList, it inserts
		// each case without deleting an existing row or stamping LoginMobile.
		JSONObject obj = new JSONObject();
		DBCaseInfo dbcaseinfo = new DBCaseInfo(context);
		String Resultstr = null;

		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			obj.put("registNo", registNo);

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			// Posts to the endpoint name ".action" exactly as written here.
			String result = ciInfoHttpConnect.getBaseInfo(pair, context, ".action", Constants.ACCESS_HTTP);

			// Only this timeout text short-circuits. Any other non-JSON reply fails in parsing and
			// leaves the result null.
			if (result.equals("网络连接超时了")) {
				Resultstr = result;
				return Resultstr;
			}

			JSONObject jsonstr = new JSONObject(result);
			JSONObject json2 = jsonstr.getJSONObject("jsonstr");
			JSONObject Returninfo = json2.getJSONObject("ReturnMsgDto");
			String resultCode = Returninfo.getString("resultCode");

			// Code 1 stores the list and reports "交互成功", code 0 reports "交互失败", and any other code
			// leaves null.
			if (resultCode.equals("1")) {

				JSONArray caseInfoList = json2.getJSONArray("caseInfoList");

				ArrayList<CaseInfoDto> PrpmCaseInfoList;
				{
					PrpmCaseInfoList = new ArrayList<CaseInfoDto>();

					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

					PrpmCaseInfoList = gson.fromJson(caseInfoList.toString(), new TypeToken<List<CaseInfoDto>>() {
					}.getType());

					if (PrpmCaseInfoList != null && PrpmCaseInfoList.size() > 0) {

						for (int i = 0; i < PrpmCaseInfoList.size(); i++) {
							CaseInfoDto tmp = PrpmCaseInfoList.get(i);
							dbcaseinfo.insert(tmp);
						}
					}

					Resultstr = "交互成功";

				}

			}
			if (resultCode.equals("0")) {
				Resultstr = "交互失败";
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return Resultstr;
	}

	/**
	 * 上报完成接口
	 */
	public String surveyFinish(String uuid, String remarkText) {

		// Reports a case as finished, with a remark. Returns the server's resultCode, the timeout
		// text, or null on any exception.
		DBCaseInfo dbCaseInfo = new DBCaseInfo(context);
		JSONObject obj = new JSONObject();

		String Resultstr = null;

		try {
			obj.put("caseUuid", uuid);
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			obj.put("remark", remarkText);

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfo(pair, context,
					"surveyFinish.action", Constants.ACCESS_HTTP);
			if (result.equals("网络连接超时了")) {
				Resultstr = result;
				return Resultstr;
			}

			JSONObject jsonstr = new JSONObject(result);
			JSONObject json = jsonstr.getJSONObject("jsonstr");
			JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
			Resultstr = ReturnMsgDto.getString("resultCode");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Resultstr;

	}

	/**
	 * 案件预计排队时长接口【查询案件预计排队工作和案件预测时长】
	 */
	public String queryForecast() {

		// Returns the raw reply of checkQueueData.action unparsed. Both branches yield the same
		// value, and an exception yields null.
		JSONObject obj = new JSONObject();
		String result = null;
		String Resultstr = null;
		try {
			obj.put("phoneNo", new UserDataUtils(context).getUserCode());
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			result = ciInfoHttpConnect.getBaseInfo(pair, context, "checkQueueData.action", Constants.ACCESS_HTTP);

			Log.i("KKK", "获取案件排队数和预测时长***************************：" + result);
			if (result.equals("网络连接失败")) {
				Resultstr = result;
				return Resultstr;
			} else {
				Resultstr = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Resultstr;

	}

	/**
	 * 单证中查勘员与工单发送员留言查询接口
	 * 
	 * @param caseUuid
	 * @param caseNo
	 * @return
	 */
	public String getMessageInfo(String caseUuid, String caseNo) {
		// Reads the remarks for a case through getBaseInfoTemp rather than getBaseInfo and returns
		// the raw reply, or null on a JSON error.
		JSONObject obj = new JSONObject();
		String result = null;
		try {
			obj.put("caseUuid", caseUuid);
			obj.put("caseNo", caseNo);
			Log.i("caseUuid", caseUuid);
			Log.i("caseNo", caseNo);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			result = ciInfoHttpConnect.getBaseInfoTemp(pair, context, "getCheckImageRemark.action", Constants.ACCESS_HTTP);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 单证中查勘员与工单发送员留言上传接口
	 * 
	 * @param caseUuid
	 * @param caseNo
	 * @param phoneNum
	 * @param message
	 * @return
	 */
	public String setMessageInfo(String caseUuid, String caseNo, String phoneNum, String message) {
		// Uploads a remark and returns a code. "100" is the fallback when the reply cannot be
		// parsed. Otherwise the result is the server's resultCode, the connection-error text, or a
		// specific server message as described below.
		JSONObject obj = new JSONObject();
		String resultCode = "100";
		try {
			obj.put("caseUuid", caseUuid);
			obj.put("caseNo", caseNo);
			obj.put("phoneNo", phoneNum);
			obj.put("content", message);
			Log.i("caseUuid", caseUuid);
			Log.i("caseNo", caseNo);
			Log.i("phoneNum", phoneNum);
			Log.i("content", message);

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();

			String result = ciInfoHttpConnect.getBaseInfoTemp(pair, context, "uploadCheckImageRemark.action", Constants.ACCESS_HTTP);
			if (!result.equals("网络连接失败")) {
				Log.i("getMessageInfo", result);
				JSONObject jsonstr = new JSONObject(result);
				JSONObject json = jsonstr.getJSONObject("jsonstr");
				JSONObject ReturnMsgDto = json.getJSONObject("ReturnMsgDto");
				String code = ReturnMsgDto.getString("resultCode");

				// When code "0" comes with exactly the extMessage "进行过拍照查勘的案件才可以进行留言！", that
				// message text is returned instead of a code so the caller can show it. Any other
				// "0" reply still returns "0".
				if (code.equals("0")) {
					resultCode = ReturnMsgDto.getString("extMessage");

					if (resultCode.equals("进行过拍照查勘的案件才可以进行留言！")) {
						return resultCode;
					}
				}
				resultCode = code;
			} else {
				resultCode = result;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = "100";
		}

		return resultCode;
	}

}
