/*
 * Builds order, payment and insurance requests for the app service. Some methods post the request
 * and check the reply; others only compose a URL and hand it to the listener as a successful
 * response. Every method that sends or composes a body writes its fields into a child map under
 * "requestObject" of one shared parent map, then serializes or posts the whole parent map. The URL
 * builders differ: some append plain JSON after "?requestMessage=", while others encrypt it with
 * TestDES under a fixed key, add an MD5 sign of the key plus the plaintext, and URL-encode the
 * ciphertext as UTF-8.
 */
package com.renrato.app.facade.servlet;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.javabean.OrderDeleteResultBean;
import com.renrato.app.javabean.ResultBean;
import com.renrato.app.util.MD5;
import com.renrato.app.util.TestDES;
import com.renrato.app.web.httpshell.IQuery;
import com.renrato.app.web.httpshell.OnRespListener;
import com.renrato.app.web.httpshell.Web;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OrderMananer implements IBusinessManager.IOrderMananer
{
  /**
   * Held as the interface type and created once by getInstance.
   */
  private static IBusinessManager.IOrderMananer mInstance = null;
  private HashMap<String, Object> perantMap;
  
  private OrderMananer(HashMap<String, Object> map)
  {
    this.perantMap = map;
  }
  
  /**
   * The first call's map is kept; later calls return the same instance and ignore their argument.
   */
  public synchronized static IBusinessManager.IOrderMananer getInstance(HashMap<String, Object> map)
  {
    if (mInstance == null)
    {
      mInstance = new OrderMananer(map);
    }
    return mInstance;
  }
  
  @Override
  public void getOrderInfo(OnResponseListener eListener, String info)
  {
    
  }
  
  @Override
  public void getProductInfoDetail(OnResponseListener eListener, String productCode)
  {
    // No network call is made. The product code is wrapped in the envelope, serialized and
    // appended without encoding, so code P1 gives a query like
    // ?requestMessage={...,"requestObject":{"productCode":"P1"}}. The URL is reported with code 0,
    // unlike the other URL builders, which use WAHT_BUSSINESS.
    Map<String, Object> chirldMap = new HashMap<String, Object>();
    chirldMap.put("productCode", productCode);
    perantMap.put("requestObject", chirldMap);
    JSONObject json = new JSONObject(perantMap);
    String dataString = IBusinessManager.REQUEST_PARAM_LEFT+json.toJSONString();
    String url = "http://203.0.113.10/appService" +"/queryProductCode"+dataString;
    eListener.onResponse(true, 0, url);
    
    
  }
  
  @Override
  public void queryOrderDetail(OnResponseListener eListener, String info)
  {
    // If encryption or encoding throws, the empty catch returns and the listener is not called;
    // the other try blocks with empty catches behave the same way.
    try
    {
      // Only the raw info string is encrypted here, not the envelope, and it goes out as the
      // orderId parameter.
      String privateKey = "YOUR_DES_KEY";
      String requsetMessage = TestDES.encode(privateKey, info);
      MD5 md5 = new MD5();
      // The sign is the MD5 of the key text directly followed by the plaintext.
      String sign = md5.getMD5ofStr(privateKey + info);
      // The DES output is URL-encoded as UTF-8 before it goes into the query; the sign is appended
      // without encoding.
      String url = "http://203.0.113.10/appService" + "/queryOrderDetail" + "?orderId=" + URLEncoder.encode(requsetMessage, "UTF-8") + "&sign=" + sign;
      eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, url);
    }
    catch (Exception e)
    {
    }
  }
  
  @Override
  public void getOrderList(OnResponseListener listener, String userId, String currentPage, boolean queryAll, String orderStatusType)
  {
    // Builds a two-level payload: requestObject holds the filters and a nested pageParams map. For
    // example, currentPage "2" and queryAll false give pageParams {currentPage:"2", pageSize:"10",
    // queryAll:"false"}.
    Map<String, Object> chirldMap = new HashMap<String, Object>();
    Map<String, Object> littleChirldMap = new HashMap<String, Object>();
    littleChirldMap.put("currentPage", currentPage);
    // The page size is fixed at ten and sent as a string.
    littleChirldMap.put("pageSize", "10");
    littleChirldMap.put("queryAll", String.valueOf(queryAll));
    chirldMap.put("userId", userId);
    // Order number and date range are always sent empty, so only userId and orderStatusType carry
    // caller values.
    chirldMap.put("orderNo", "");
    chirldMap.put("beginDate", "");
    chirldMap.put("endDate", "");
    chirldMap.put("orderStatusType", orderStatusType);
    chirldMap.put("pageParams", littleChirldMap);
    perantMap.put("requestObject", chirldMap);
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + "/queryOrderList");
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        // Logs the raw response, writing "null" in its place when there is none, so the log call
        // never gets a null message.
        if(respString == null)
        {
          Log.e("出参", "null");
        }
        else
        {
          Log.e("出参", respString.toString());
        }
        BusinessManager.CheckResult(erroCode, respString, info, listener);
      }
    });
  }
  
  @Override
  public void getKQPayOrderUrl(OnResponseListener eListener, String orderId, String orderNo, String prem, String cityCode, String companyCode, String payeeName)
  {
    try
    {
      // orderId is not used; the payload carries orderNo, prem, cityCode, companyCode and
      // payeeName.
      Map<String, Object> chirldMap = new HashMap<String, Object>();
      chirldMap.put("orderNo", orderNo);
      chirldMap.put("prem", prem);
      chirldMap.put("cityCode", cityCode);
      chirldMap.put("companyCode", companyCode);
      chirldMap.put("payeeName", payeeName);
      perantMap.put("requestObject", chirldMap);
      JSONObject json = new JSONObject(perantMap);
      
      String privateKey = "YOUR_DES_KEY";
      // The whole serialized envelope is encrypted. The sign covers the key plus the JSON text
      // serialized again from the unchanged map.
      String requsetMessage = TestDES.encode(privateKey, json.toJSONString());
      MD5 md5 = new MD5();
      String sign = md5.getMD5ofStr(privateKey + json.toJSONString());
      String url = "http://203.0.113.10/appService" + "/payOrder" + "?requestMessage=" + URLEncoder.encode(requsetMessage, "UTF-8") + "&sign=" + sign;
      eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, url);
    }
    catch (Exception e)
    {
    }

    
    
  }
  
  @Override
  public void getToubaoUrl(OnResponseListener eListener, String loginName, String userId)
  {
    // Uses the same encrypt-and-sign scheme as getKQPayOrderUrl, aimed at the startInsure path.
    try{
    Map<String, Object> chirldMap = new HashMap<String, Object>();
    chirldMap.put("loginName", loginName);
    chirldMap.put("userId", userId);
    perantMap.put("requestObject", chirldMap);
    JSONObject json = new JSONObject(perantMap);
    String privateKey = "YOUR_DES_KEY";
    String requsetMessage;
      requsetMessage = TestDES.encode(privateKey, json.toJSONString());
    MD5 md5 = new MD5();
    String sign = md5.getMD5ofStr(privateKey + json.toJSONString());
    String url = "http://203.0.113.10/appService" + "/front/startInsure"+ "?requestMessage=" + URLEncoder.encode(requsetMessage, "UTF-8") + "&sign=" + sign;
    eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, url);
    }catch(Exception e){}
    
  }
  
  @Override
  public void getJXToubaoUrl(OnResponseListener eListener, String proposalId, String loginName,String userId)
  {
    try
    {
      Map<String, Object> chirldMap = new HashMap<String, Object>();
      chirldMap.put("loginName", loginName);
      chirldMap.put("userId", userId);//用户id
      chirldMap.put("proposalId", proposalId);
      perantMap.put("requestObject", chirldMap);
      JSONObject json = new JSONObject(perantMap);
      // Unlike startInsure, this path receives the plain JSON: it is not encrypted, signed or
      // URL-encoded.
      String dataString = IBusinessManager.REQUEST_PARAM_LEFT+json.toJSONString();
      String url = "http://203.0.113.10/appService" +"/front/temporaryInsure"+dataString;
      eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, url);
    }
    catch (Exception e)
    {
    }
  }
  
  @Override
  public void reMoveOrder(final OnResponseListener eListener, String orderId, String userId, String orderStatus)
  {
    try
    {
      Map<String, Object> chirldMap = new HashMap<String, Object>();
      chirldMap.put("orderId", orderId);
      chirldMap.put("userId", userId);
      chirldMap.put("orderStatus", orderStatus);
      perantMap.put("requestObject", chirldMap);
      IQuery query = Web.getQuery("http://203.0.113.10/appService" + "/delectOrderDetail");
      query.queryPost(perantMap, new OnRespListener()
      {
        
        @Override
        public void onResp(int erroCode, String respString, String info)
        {
          if(respString == null)
          {
            Log.e("出参", "null");
          }
          else
          {
            Log.e("出参", respString.toString());
          }
          
          OrderDeleteResultBean mResultBean;
          // A null or empty reply reports ErrorNet, and a bean parsed as null reports ErrorText.
          // The transport erroCode is not consulted here.
          if (respString == null || respString.equals(""))
          {
            eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, IBusinessManager.ErrorNet);
          }
          else
          {
            mResultBean = JSON.parseObject(respString, OrderDeleteResultBean.class);
            if (mResultBean == null)
            {
              eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, (mResultBean == null ? IBusinessManager.ErrorText : mResultBean.getErrorMessage()));
            }
            else
            {
              // A missing resultCode counts as "0", so {"resultCode":null} takes the failure
              // branch; only "1" succeeds.
              String returnCode = mResultBean.getResultCode() == null ? IBusinessManager.RETURN_FAILE : mResultBean.getResultCode();
              if (IBusinessManager.RETURN_OK.equals(returnCode))
              {
                // Both branches pass the server's errorMessage, or ErrorText when it is absent, so
                // a success carries a message rather than data.
                eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, (mResultBean.getErrorMessage() == null ? IBusinessManager.ErrorText : mResultBean.getErrorMessage()));
              }
              else
              {
                eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, (mResultBean.getErrorMessage() == null ? IBusinessManager.ErrorText : mResultBean.getErrorMessage()));
              }
            }
          }
        }
      });
    }
    catch (Exception e)
    {
      // Covers exceptions thrown while building or sending the request and reports them as a
      // failure with a fixed format-error message.
      eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, "服务器返回数据格式有误");
    }
    
  }

  @Override
  public void getWXpayId(OnResponseListener eListener, String url)
  {
    // Fetches the caller-given URL with a GET; the shared envelope is neither changed nor sent.
    IQuery query = Web.getQuery(url);
    query.queryGet(new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        if(respString == null)
        {
          Log.e("出参", "null");
        }
        else
        {
          Log.e("出参", respString.toString());
        }
        
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
    
  }
  
  @Override
  public void getWXPayOrderUrl(OnResponseListener eListener, String orderId, String orderNo, String prem, String cityCode, String companyCode, String payeeName)
  {
    // Same body and encrypt-and-sign scheme as getKQPayOrderUrl; only the wxPayOrder path differs.
    try
    {
      Map<String, Object> chirldMap = new HashMap<String, Object>();
      chirldMap.put("orderNo", orderNo);
      chirldMap.put("prem", prem);
      chirldMap.put("cityCode", cityCode);
      chirldMap.put("companyCode", companyCode);
      chirldMap.put("payeeName", payeeName);
      perantMap.put("requestObject", chirldMap);
      JSONObject json = new JSONObject(perantMap);
      
      String privateKey = "YOUR_DES_KEY";
      String requsetMessage = TestDES.encode(privateKey, json.toJSONString());
      MD5 md5 = new MD5();
      String sign = md5.getMD5ofStr(privateKey + json.toJSONString());
      String url = "http://203.0.113.10/appService" + "/wxPayOrder" + "?requestMessage=" + URLEncoder.encode(requsetMessage, "UTF-8") + "&sign=" + sign;
      eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, url);
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void checkedBeforeInsure(OnResponseListener eListener, String userId)
  {
    Map<String, Object> chirldMap = new HashMap<String, Object>();
    chirldMap.put("userId", userId);
    // The payload holds only userId.
    perantMap.put("requestObject", chirldMap);
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + "/checkedBeforeInsure");
    query.queryPost(perantMap, new OnRespListener() 
    {
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
      // This handler parses the reply into ResultBean itself instead of calling CheckResult.
      if (respString == null || respString.equals(""))
        {
          eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, IBusinessManager.ErrorNet);
        }
        else
        {
          ResultBean  mResultBean = JSON.parseObject(respString, ResultBean.class);
          try
          {
            if(mResultBean == null)
            {
              eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, (mResultBean == null ? IBusinessManager.ErrorText : mResultBean.getErrorMessage()));
            }
            else 
            {
              String returnCode = mResultBean.getResultCode() == null ? IBusinessManager.RETURN_FAILE : mResultBean.getResultCode();
              // Success needs both transport erroCode 0 and resultCode "1". For example, erroCode
              // 0 with resultCode "0" reports a failure with the server's errorMessage.
              if(erroCode == 0 && returnCode.equals(IBusinessManager.RETURN_OK))
              {
                // A success reply whose responseObject is missing or blank is still reported as a
                // failure, with the errorMessage.
                if (mResultBean.getResponseObject() == null || mResultBean.getResponseObject().toString().trim().equals(""))
                {
                  eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS,(mResultBean == null ? IBusinessManager.ErrorText : mResultBean.getErrorMessage()));
                  return;
                }
                // The listener receives the responseObject itself as the result.
                eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, mResultBean.getResponseObject());
              }
              else 
              {
                eListener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, (mResultBean == null ? IBusinessManager.ErrorText : mResultBean.getErrorMessage()));
                return;
              }
            }
          }
          catch (Exception e)
          {
            // Exceptions while reading the bean are reported as a success with an empty string, so
            // a success callback may carry "".
            eListener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, "");
            return;
          }
        }
      }
    });
    
    
  }
  
}
