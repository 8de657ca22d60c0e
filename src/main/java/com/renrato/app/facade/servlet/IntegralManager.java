/*
 * Sends the points-module requests to the app service and passes each reply on to the caller's
 * listener. One shared instance holds a parent map given on first use. Each implemented call
 * stores its own payload under "requestObject" in that map and then posts the whole map, so the
 * map's other entries go out with every request. Replies are handed to BusinessManager.CheckResult
 * together with the caller's listener. Because the map is shared, a call's payload stays in it
 * until the next call replaces it.
 */
package com.renrato.app.facade.servlet;

import android.util.Log;

import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.web.httpshell.IQuery;
import com.renrato.app.web.httpshell.OnRespListener;
import com.renrato.app.web.httpshell.Web;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述：积分管理器描述
 */
public class IntegralManager implements IBusinessManager.IIntegralManager
{
  /**
   * Single instance, created by the first getInstance call.
   */
  private static IntegralManager mInstance = null;
  
  /**
   * Request envelope shared by every call; only its "requestObject" key is rewritten per request,
   * and any other keys come from whoever built the map.
   */
  private HashMap<String, Object> perantMap;
  private IntegralManager(HashMap<String, Object> map)
  {
    this.perantMap = map;
  }
  /**
   * Synchronized lazy creation: the first caller's map becomes the envelope, and later calls get
   * the same instance with their map argument ignored.
   */
  public synchronized static IntegralManager getInstance(HashMap<String, Object> map)
  {
    if (mInstance == null)
    {
      mInstance = new IntegralManager(map);
    }
    return mInstance;
  }
  @Override
  public void getIntegralMall(final OnResponseListener eListener, String info)
  {
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + IBusinessManager.IIntegralManager.POST_URL_QUERY_INTEGRA_LSTORE);
    // The payload is an empty map, so this request carries the envelope entries plus an empty
    // requestObject.
    Map<String, Object> chirldMap = new HashMap<String , Object>();
    perantMap.put("requestObject", chirldMap);
    System.out.println("");
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        // The callback's info parameter shadows the method's info, so CheckResult receives the
        // value reported with the reply.
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
  }
  @Override
  public void getExchange(OnResponseListener eListener, String info)
  {
    
    
  }
  @Override
  public void getPointDetail(OnResponseListener eListener, String info)
  {
    
    
  }
  
  @Override
  public void queryIntegralExchange(final OnResponseListener eListener, Map<String, String> info)
  {
    // The caller's map is placed in the envelope as the payload itself, not a copy.
    perantMap.put("requestObject", info);
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + IBusinessManager.IIntegralManager.POST_URL_QUERY_INTEGRAL_EXCHANGE);
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
    
  }
  @Override
  public void queryIntegralDetail(final OnResponseListener eListener, Map<String, Object> info)
  {
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + IBusinessManager.IIntegralManager.POST_URL_QUERY_INTEGRAL_DETAIL);
    
    perantMap.put("requestObject", info);
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        Log.e("出餐", String.valueOf(respString));
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
    
  }
  @Override
  public void queryGameUsedExchange(final OnResponseListener eListener, Map<String, String> info)
  {
    perantMap.put("requestObject", info);
    // The path is written inline here, while the earlier methods take theirs from the interface
    // constants.
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + "/queryGameUsedExchange");
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
  }
  @Override
  public void queryCreditCardPayment(final OnResponseListener eListener, Map<String, String> info)
  {
    perantMap.put("requestObject", info);
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + "/queryCreditCardPayment");
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
  }
  @Override
  public void addToCart(final OnResponseListener eListener, Map<String, Object> info)
  {
    perantMap.put("requestObject", info);
    IQuery query = Web.getQuery("http://203.0.113.10/appService" + "/addToCart");
    query.queryPost(perantMap, new OnRespListener()
    {
      
      @Override
      public void onResp(int erroCode, String respString, String info)
      {
        BusinessManager.CheckResult(erroCode, respString, info, eListener);
      }
    });
  }
  @Override
  public void queryCartList(OnResponseListener eListener, Map<String, Object> info)
  {
    
  }
  
}
