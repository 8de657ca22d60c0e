package com.renrato.app.facade.servlet;

import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.javabean.regUserInfo;

import java.util.Map;

/**
 * 
 * @描述：业务管理器接口描述
 */
public interface IBusinessManager
{
  /***********************************************/
  /****          接口业务管理模块               ****/
  final public static int ID_SYSTEM_MANAGER = 1;
  final public static int ID_INTEGRAL_MANAGER = 2;
  final public static int ID_ACCOUNT_MANAGER = 3;
  
  final public static int ID_ORDERMANANER = 4;
  /***********************************************/
  
  final public static int WAHT_BUSSINESS = 8888;
  final public static String RETURN_OK = "1";
  final public static String RETURN_FAILE = "0";
  final public static String REQUEST_PARAM_LEFT="?requestMessage=";
  /**
   * 
   * @描述：获取商务接口器
   * @param id
   * @return
   */
  public <T> T getInterface(int id);
  
  public final static String ErrorNet = "网络好像开小差了呢，请设置给力一点儿网络吧！";
  public final static String ErrorText = "oops！当前系统出现未知的错误，请稍后重新尝试操作！";
  
  /**
   * 
   * @描述：系统商务管理器
   */
  public interface ISystemManager
  {
    public final static int ID = IBusinessManager.ID_SYSTEM_MANAGER;
    
    /**
     * 
     * @描述：广告轮播
     * @param listener
     * @param pictureSeat 广告位
     * @param client
     */
    public void getCarouselPictures(OnResponseListener listener,String pictureSeat,String client);
    
    /**
     * 
     * @描述：获取地区列表
     * @param listener
     */
    public void queryAreaList(OnResponseListener listener);
    
    /**
     * 
     * @描述：发送验证码
     * @param listener
     * @param phone
     * @param smsType
     */
    public void sendVerificationCode(OnResponseListener listener,String phone,String smsType);
    
    /**
     * 
     * @描述：查询首页产品列表
     * @param listener
     * @param client
     */
    public void getProductList(OnResponseListener listener,String client);
    
    /**
     * 
     * @描述：你邀请的好友
     * @param listener
     * @param userId
     */
    public void queryinviteInterfaceUser(OnResponseListener listener,String userId);
    
    
    /**意见反馈接口**/
    final String GET_URL_ADD_USER_FEEDBACK = "/addUserFeedback";
    public void feedBack(OnResponseListener listener,String userId,String feedBackContent);
    
    /**
     * 
     * @描述：入口图标
     * @param listener
     * @param type
     */
    final String POST_URL_QUERY_PRODUCT_LIST = "/queryProductlist";
    public void getAppversion(OnResponseListener listener,String type);
    
    final String POST_URL_IDENTIFYINGASK = "/identifyingAsk";
    /**
     * 
     * @描述：检查用户是否可以邀请
     * @param userId
     * @param listener
     */
    public void checkVersion(String userId,OnResponseListener listener);
    
    final String POST_URL_QUERY_APP = "/queryApp";
    
    final String POST_URL_QUERY_CAROUSEL_FIGURE = "/queryCarouselFigure";
  }
  
  /**
   * 
   * @描述：账户管理
   */
  public interface IAccountManager
  {
    final public static int ID = ID_ACCOUNT_MANAGER;
    final public static int WAHT_ACOUNT = 3;
    
    /**
     * 
     * @描述：根据code查询用户
     * @param listener
     * @param map
     */ 
    final String POST_URL_QUERY_USERNAME = "/queryUserName";
    public void queryUserName(OnResponseListener listener,Map<String,String> map);
    
    /**
     * 
     * @描述：修改信息 
     * @param listener
     * @param map
     */
    final String POST_URL_CHANGE_PASSWORD = "/changePassword";
    public void changePassword(OnResponseListener listener,Map<String,String> map);
    
    /**
    * 
    * @描述：登入成功
    * @param listener
    * @param userName
    * @param passWord
    */
    final String POST_URL_LOGIN = "/loginInfo";
    public void login(OnResponseListener listener,String userName, String passWord);

    /**
    * 
    * @描述：获取验证码
    * @param listener
    * @param parmaer
    * @param userName
    */
    final String POST_URL_MESSAGE_ATTESTATION = "/messageAttestation";
    public void messageAttestation(OnResponseListener listener,Map<String,String> parmaer, String userName);

    /**
    * 
    * @描述：新建信息
    * @param listener
    * @param info
    */
    final String POST_URL_ADD_USERINFO = "/addUserInfo";
    public void addUserInfo(OnResponseListener listener,final regUserInfo info);

    /**
    * 
    * @描述：得到信息
    * @param listener
    * @param userId
    */
    final String GET_URL_QUERY_USER_INFO = "/queryUserInfo";
    public void queryUserInfo(OnResponseListener listener, String userId);

    /**
    * 
    * @描述：提交信息
    * @param listener
    * @param updata
    * @param userId
    */
    public void editUserInfo(OnResponseListener listener, Map<String, String> updata, String userId);
    
    /**
     * 
     * @描述：查询邀请的用户
     * @param listener
     * @param currentPage
     */
    public void queryInviteUser(OnResponseListener listener,String currentPage);
    
    /**
    * 
    * @描述：查询客户列表
    * @param listener
    * @param userId
    * @param currentPage
    */
    public void queryClientList(OnResponseListener listener, String userId,String currentPage);

    /**
    * 
    * @描述：查询客户详情
    * @param listener
    * @param clientId
    */
    public void queryClientDetail(OnResponseListener listener, String clientId);
    
    /**
    * 
    * @描述：密码兑换
    * @param listener
    * @param info
    */
    public void exchangePwdEdit(OnResponseListener listener, Map<String,String> info);
    
    
  /**
   * 得到当前积分排行榜
   * @param eListener
   */
  public void queryRank(OnResponseListener eListener);
  
  /**
   * 得到每日任务列表
   * @param eListener
   * @param userId
   */
  public void getDailyTasks(OnResponseListener eListener,String userId);
  /**常用联系人地址相关**/
  /**
   * 查询联系人列表
   * @参数：@param listener
   * @参数：@param userId
   */
  public void queryAddress(OnResponseListener listener,String userId);
  /**
   * 
   * @参数：@param listener
   * @参数：@param params 
   */
  public void saveAddress(OnResponseListener listener,Map<String,String>params);
  /**
   * 
   * @参数：@param listener
   * @参数：@param userId
   * @参数：@param linkManId 
   */
  public void deleteAddress(OnResponseListener listener,String userId, String linkManId);
  
  }
  
  /**
   * 
   * @描述：积分模块的一个统一描述
   * 
   */
  public interface IIntegralManager
  {
    final public static int ID = ID_INTEGRAL_MANAGER;
    
    /**
     * 
     * @描述：积分商城
     * @param eListener
     * @param info
     */
    public void getIntegralMall(OnResponseListener eListener, String info);
    
    /**
     *    
     * @描述：明细
     * @param eListener
     * @param info
     */
    public void getPointDetail(OnResponseListener eListener, String info);
    
    /**
     * 
     * @描述：兑换
     * @param eListener
     * @param info
     */
    public void getExchange(OnResponseListener eListener, String info);
    
    /**
     * 
     * @描述：兑换历史查询接口
     * @param eListener
     * @param info
     */
    final String POST_URL_QUERY_INTEGRA_LSTORE = "/queryIntegralStore";
    final String POST_URL_QUERY_INTEGRAL_EXCHANGE = "/queryIntegralExchange";
    final String POST_URL_QUERY_INTEGRAL_DETAIL = "/queryIntegralDetail";
    public void queryIntegralExchange(OnResponseListener eListener, Map<String, String> info);
    
    /**
     * 
     * @描述：查询积分出餐接口
     * @param eListener
     * @param info
     */
    public void queryIntegralDetail(OnResponseListener eListener, Map<String, Object> info);
    
    /**
     * 
     * @描述：查询游戏使用次数兑换接口
     * @param eListener
     * @param info
     */
    public void queryGameUsedExchange(OnResponseListener eListener, Map<String, String> info);
    
    /**
     * 
     * @描述：查询积分兑换信用卡还款接口
     * @param eListener
     * @param info
     */
    public void queryCreditCardPayment(OnResponseListener eListener, Map<String, String> info);
    
    /**
     * 
     * @描述：添加到购物车接口
     * @param eListener
     * @param info
     */
    public void addToCart(OnResponseListener eListener, Map<String, Object> info);
    
    /**
     * 
     * @描述：查看购物车列表
     * @param eListener
     * @param info
     */
    public void queryCartList(OnResponseListener eListener, Map<String, Object> info);
  }
  
  
  
  /**
   * 
   * @描述：订单模块接口统一描述
   */
  public interface IOrderMananer
  {
    final static int ID = ID_ORDERMANANER;
    final String POST_URL_QUERY_INTEGRA_LSTORE = "/queryIntegralStore";
    final String POST_URL_QUERY_INTEGRAL_EXCHANGE = "/queryIntegralExchange";
    final String POST_URL_QUERY_INTEGRAL_DETAIL = "/queryIntegralDetail";
    /**
     * 
     * @描述：订单详情接口
     * @param eListener
     * @param info
     */
    public void getOrderInfo(OnResponseListener eListener, String info);
    /**
    * 
    * @描述：产品介绍网址获取
    * @param eListener
    * @param url
     */
    public void getProductInfoDetail(OnResponseListener eListener, String url);
    /**
     * 
     * @描述：订单详情查询接口
     * @param eListener
     * @param info
     */
    public void queryOrderDetail(OnResponseListener eListener, String info);
    
    /**
     * 
     * @描述：查询订单列表接口
     * @param eListener
     * @param userId
     * @param currentPage
     * @param queryAll
     * @param orderStatusType
     */
    public void getOrderList(OnResponseListener eListener, String userId,String currentPage,boolean queryAll, String orderStatusType);
    /**
     * 
     * @描述：订单付款地址获取
     * @param eListener
     * @param orderId
     * @param orderNo
     * @param prem
     * @param cityCode
     * @param companyCode
     * @param payeeName
     */
    public void getKQPayOrderUrl(OnResponseListener eListener, String orderId,String orderNo,String prem,String cityCode,String companyCode,String payeeName);
    /**
     * 
     * @描述：获取微信支付地址
     * @param eListener
     * @param orderId
     * @param orderNo
     * @param prem
     * @param cityCode
     * @param companyCode
     * @param payeeName
     */
    public void getWXPayOrderUrl(OnResponseListener eListener, String orderId,String orderNo,String prem,String cityCode,String companyCode,String payeeName);
    /**
     * 
     * @描述：获取投保地址
     * @param eListener
     * @param loginName
     * @param userId
     */
    public void getToubaoUrl(OnResponseListener eListener, String loginName, String userId);
    
    /**
     * 
     * @描述：暂存单获取投保地址
     * @param eListener
     * @param proposalId
     * @param loginName
     * @param userId
     */
    public void getJXToubaoUrl(OnResponseListener eListener, String proposalId, String loginName,String userId);
    
    /**
     * 删除订单接口
     * @param eListener
     * @param orderId
     * @param userId
     * @param orderStatus 
     */
    public void reMoveOrder(OnResponseListener eListener,String orderId,String userId,String orderStatus);
    /**
     * 
     * @描述：获取wx的id
     * @param eListener
     * @param url
     */
    public void getWXpayId(OnResponseListener eListener, String url);
    
    /**
     * 
     * @描述：检查是否可以投保
     * @param eListener
     * @param userId
     */
    public void checkedBeforeInsure(OnResponseListener eListener,String userId);
      
  }
}
