/*
 * Starts a call session through a SOAP web service over HTTP POST and returns the parsed outcome
 * as a string map. Callers construct it with the endpoint URL and then call setCallParam. That
 * method stamps a flow number onto the request data, replaces its password with an MD5 digest of
 * password plus flow number, and builds the inner <in> XML content. getNetworkReponse then wraps
 * the request fields in a SOAP envelope, with the content as CDATA, and posts it. The reply is
 * parsed in two layers: the outer NGCCServiceRes fields go into callRespDate, then, when result is
 * 1, the content XML goes into beginCallRespDate.
 */
package com.talletia.ngcc.uwc.network;

import com.talletia.ngcc.uwc.logging.LogClass;
import com.talletia.ngcc.uwc.util.ErrorCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BeginCallWebService {
	private static final String TAG = BeginCallWebService.class.getSimpleName();
	public static final int BEGIN_CALL_MAGW_SUCCESSFUL = 32;
	public static final int BEGIN_CALL_MAGW_FAILED = 33;
	// 解析响应时不加载外部实体
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	private String targetURLStr;
	/**
	 * Request object supplied by the caller; setCallParam changes it in place, and
	 * getNetworkReponse sends empty fields while it is null.
	 */
	private CallRequestData callReqDate;
	/**
	 * Recreated on every getNetworkReponse call and filled by parseOuterResponse.
	 */
	private CallResponseData callRespDate;
	/**
	 * Recreated on every parseResponse call, so a failed parse leaves default values rather than
	 * values from an earlier call.
	 */
	private BeginCallResponseData beginCallRespDate;
	
	
	public BeginCallWebService(String serverAddr){
		targetURLStr = serverAddr;
	}
	
	/**
	 * Must run before getNetworkReponse; a null begindate gives empty content.
	 */
	public void setCallParam(CallRequestData date,BeginCallRequestData begindate){
		setCallRequestDate(date);
		
		// 对请求的VOICE_REQ数据进行组包
		callReqDate.setContent(createContent(begindate));
	}
	
	private void setCallRequestDate(CallRequestData date) {
		callReqDate = date;
		// 获取流水号：客户端代码+年月日时分秒(14位)+随机数(7位)
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH); //SimpleDateFormat 转换指定时间为字符串
		String timeStr = formater.format(new Date()); // format格式化时间
		// The flow number is the client id plus 14 timestamp digits plus 7 random digits, so a
		// 3-character client id gives a 24-character flow number that differs between calls.
		String radomStr = createRandomInteger(7); // 7位随机数
		String flowNOStr = String.format(Locale.ENGLISH, "%s%s%s", callReqDate
				.getClientid(), timeStr, radomStr); // 流水号
		callReqDate.setFlowno(flowNOStr);
		
		// 加密算法：md5
		// 密文(32位)：密码与flowno拼接后的MD5值
		String pwdMD5Str = MD5_encode(String.format(Locale.ENGLISH, "%s%s",
				callReqDate.getPassword(), flowNOStr)); // 计算密码密文
		// The password field is overwritten with the digest, so passing the same object to
		// setCallParam again would take the digest of the digest.
		callReqDate.setPassword(pwdMD5Str);
	}	
	
	private String createRandomInteger(final int length) {

		StringBuilder sb = new StringBuilder(length);
		Random random = new SecureRandom();

		for (int i = 0; i < length; i++) { // 逐位生成0-9的随机数字
			// nextInt(10) gives 0-9, so leading zeros are kept and the result has exactly length
			// digits.
			int randomInt = random.nextInt(10);
			sb.append(randomInt);
		}
		return sb.toString();
	}
	
	private String MD5_encode(String plainText) {

		String strEncode = null; // 加密后返回的字符串

		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); // 获取指定摘要算法的MessageDigest对象
			md.update(plainText.getBytes());

			 // 通过digest方法返回的byte数组
			byte[] b = md.digest();
			int offset;
			StringBuffer buf = new StringBuffer("");
			// Each of MD5's 16 bytes becomes two lowercase hex digits, giving 32 characters; for
			// example, byte -1 maps to 255 and "ff", and byte 10 maps to "0a".
			for (int i = 0; i < b.length; i++) {
				offset = b[i]; // byte有符号，负数需转换为0-255的无符号值
				if (offset < 0)
					offset += 256;

				if (offset < 16) // 只有一位十六进制数时，前缀补零
					buf.append("0");

				buf.append(Integer.toHexString(offset)); // 将offset转成16进制字符串
			}

			// 所有字符的十六进制形式就出来了
			// 如果需要，可转换成大写
			strEncode = buf.toString();
		}

		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Returns null when the MD5 algorithm is unavailable.
		return strEncode;
	}
	
	private String createContent(BeginCallRequestData begindate) {
		if (begindate == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		
		//创建文档对象
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");
		
		//创建元素，并添加根元素
		Element inEle = document.addElement("in");
		
		Element sysaccountEle = inEle.addElement("sysaccount");
		// Null strings become empty elements, so every tag is present in the fixed order below.
		sysaccountEle.setText(begindate.getSysAccount() == null ? "" : begindate.getSysAccount());
		
		Element usraccountEle = inEle.addElement("usraccount");
		usraccountEle.setText(begindate.getUsrAccount() == null ? "" : begindate.getUsrAccount());
		
		Element sipphonenoEle = inEle.addElement("sipphoneno");
		sipphonenoEle.setText(begindate.getSipPhoneNo() == null ? "" : begindate.getSipPhoneNo());
		
		Element stnoEle = inEle.addElement("stno");
		stnoEle.setText(begindate.getStNo() == null ? "" : begindate.getStNo());
		
		Element servicekeyEle = inEle.addElement("servicekey");
		// A service key of 0 is sent as an empty element, while a media type of 0 is sent as the
		// default 1. The other numeric fields are sent as they are, 0 included.
		servicekeyEle.setText(begindate.getServiceKey() == 0 ? "" : String.valueOf(begindate.getServiceKey()));
		
		Element mediatypeEle = inEle.addElement("mediatype");
		mediatypeEle.setText(begindate.getMediaType() == 0 ? "1" : String.valueOf(begindate.getMediaType()));
		
		Element queuetypeEle = inEle.addElement("queuetype");
		queuetypeEle.setText(String.valueOf(begindate.getQueueType()));
		
		Element skillnoEle = inEle.addElement("skillno");
		skillnoEle.setText(String.valueOf(begindate.getSkillno()));
		
		Element priorityEle = inEle.addElement("priority");
		priorityEle.setText(String.valueOf(begindate.getPriority()));

		Element operidEle = inEle.addElement("operid");
		operidEle.setText(String.valueOf(begindate.getOperid()));
		
		Element agtqtimeoutEle = inEle.addElement("agtqtimeout");
		agtqtimeoutEle.setText(String.valueOf(begindate.getAgtqtimeout()));
		
		Element skillqtimeoutEle = inEle.addElement("skillqtimeout");
		skillqtimeoutEle.setText(String.valueOf(begindate.getSkillqtimeout()));
		
		Element userdataEle = inEle.addElement("userdata");
		userdataEle.setText(begindate.getUserdata() == null ? "" : begindate.getUserdata());
		
		Element fixuserdataEle = inEle.addElement("fixuserdata");
		fixuserdataEle.setText(begindate.getFixuserdata() == null ? "" : begindate.getFixuserdata());
		
		
		// Only the <in> element is serialized, so the content has no XML declaration; it is later
		// embedded as CDATA in the envelope.
		sb.append(inEle.asXML());
		
		return sb.toString();
	}	
	
   /***
    * 对接口进行接口调用
    */    
	public Map<String, String> getNetworkReponse(){
		/*
		 * 根据接口要求组包
		 */
		StringBuffer body = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		/*
		 * 创建XML
		 */
		//创建文档对象
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");
		
		//创建命名空间
		Namespace soapenvNS = DocumentHelper.createNamespace("soapenv","http://schemas.xmlsoap.org/soap/envelope/");
		Namespace temNS = DocumentHelper.createNamespace("tem","http://tempuri.org/");
		
		//创建带soapenv命名空间的根元素
		QName qNameEnv = DocumentHelper.createQName("Envelope", soapenvNS);
		// The tree is Envelope with Header and Body, then Body > NGCCServiceRequest >
		// NGCCServiceReq, which holds service, clientid, passwd, flowno and content.
		Element rootEle = document.addElement(qNameEnv);
		
		//创建SOAPENV根元素下的子元素
		QName qNameHeader = DocumentHelper.createQName("Header", soapenvNS);
		rootEle.addElement(qNameHeader);
		
		QName qNameBody = DocumentHelper.createQName("Body", soapenvNS);
		Element bodyEle = rootEle.addElement(qNameBody);
		
		QName qNameRequest = DocumentHelper.createQName("NGCCServiceRequest", temNS);
		QName qNameReq = DocumentHelper.createQName("NGCCServiceReq", temNS);
		Element requsetEle = bodyEle.addElement(qNameRequest);
		Element reqEle = requsetEle.addElement(qNameReq);
		
		//创建SOAPENV-REQ下的子元素
		QName qNameService = DocumentHelper.createQName("service", temNS);
		Element serviceEle = reqEle.addElement(qNameService);
		serviceEle.setText((callReqDate == null) ? "" : callReqDate.getService());
		
		QName qNameClientID = DocumentHelper.createQName("clientid", temNS);
		Element clientidEle = reqEle.addElement(qNameClientID);
		clientidEle.setText((callReqDate == null) ? "" : callReqDate.getClientid());
		
		QName qNamePassword = DocumentHelper.createQName("passwd", temNS);
		Element passwdEle = reqEle.addElement(qNamePassword);
		passwdEle.setText((callReqDate == null) ? "" : callReqDate.getPassword());
		
		QName qNameFlowNO = DocumentHelper.createQName("flowno", temNS);
		Element flownoEle = reqEle.addElement(qNameFlowNO);		
		flownoEle.setText((callReqDate == null) ? "" : callReqDate.getFlowno());
		
		QName qNameContent = DocumentHelper.createQName("content", temNS);
		Element contentEle = reqEle.addElement(qNameContent);	
		//设置CDATA内容
		contentEle.addCDATA((callReqDate == null) ? "" : callReqDate.getContent());
		
		// body already starts with the XML declaration, so only the root element's XML is
		// appended.
		body.append(rootEle.asXML());
		
		LogClass.getLogInstance().addLog(TAG, "request url: " + targetURLStr);
		LogClass.getLogInstance().addLog(TAG,"===>request body : "+body.toString());
		// 接口查询的结果
		Map<String, String> resultMap = new HashMap<String, String >();
		// Reset before the request so the result fields describe only this call.
		callRespDate = new CallResponseData();	
		
		String entityString = body.toString();
		DefaultHttpClient use_client = new DefaultHttpClient();
		 
		//设置请求的url
		HttpPost httpPost = new HttpPost(targetURLStr);		
		try {
			//将请求体封装为一个httpEntity
			StringEntity entity = new StringEntity(entityString,"UTF-8");
			//将httpEntity设置到post请求
			httpPost.setEntity(entity); 
			//设置超时时间
			HttpParams params = use_client.getParams();
			// Connection and read timeouts are both 130000 ms, which is 130 seconds.
			HttpConnectionParams.setConnectionTimeout(params, 130000);
			HttpConnectionParams.setSoTimeout(params, 130000);
			
			HttpResponse response = use_client.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity responseentity = response.getEntity();
		
			// res is 0 on success and -1 when the status is not 200 or the outer SOAP reply could
			// not be read. It is -2 when result is not 1 or the inner content failed to parse.
			int res = parseResponse(statusCode, responseentity);

			if ((res == 0)) {
				// On success the map holds result, qresult, vcid and operid; qresult is the one
				// key set on every path.
				resultMap.put("result", String.valueOf(callRespDate.getResult())); // 返回的result
				resultMap.put("qresult", String.valueOf(beginCallRespDate.getQresult())); // 返回的qresult
				resultMap.put("vcid", String.valueOf(beginCallRespDate.getVcid())); // 返回的vcid
				resultMap.put("operid", String.valueOf(beginCallRespDate.getOperid())); // 返回的operid
			}
			else if(res == -2) {  // 业务失败
				resultMap.put("result", String.valueOf(callRespDate.getResult()));
				resultMap.put("qresult", String.valueOf(ErrorCode.CODE_ERROR_RESPONSE_RESULT));
			}
			else {
				// Outcome -1 and any exception both report qresult -2, so callers cannot tell
				// transport failures from outer parse failures.
				resultMap.put("qresult", String.valueOf(-2)); // 请求或外层响应解析失败
			}
		} catch (Exception e) {
			LogClass.getLogInstance().addLog(TAG, "beginCall", e);
			resultMap.put("qresult", String.valueOf(-2));
		} finally {
			// Shuts down the connection manager on every path, so each call uses and discards its
			// own client.
			use_client.getConnectionManager().shutdown();
		}
		return resultMap;
	}

	private int parseOuterResponse(int statusCode, HttpEntity entity){
		// 解析外层协议 ：SOAP RESPONSE
		int res = -1;
		// A non-200 status skips body parsing entirely.
		if (200 != statusCode) {           
			LogClass.getLogInstance().addLog(TAG,"response code is not 200, code:" + statusCode);
			res = -1;
		} else {
			try {
				SAXReader sr = new SAXReader();
				sr.setEntityResolver(NO_EXTERNAL_ENTITIES);
				Document doc = sr.read(entity.getContent());
				LogClass.getLogInstance().addLog(TAG, "response entity xml: "+doc.asXML());
				//获取body的元素
				Element resEle = doc.getRootElement().element("Body").
					element("NGCCServiceResponse").element("NGCCServiceRes");				
				// A missing Body, NGCCServiceResponse or NGCCServiceRes element makes the chained
				// lookup throw, and the catch turns that into -1.
				Element itemElement = resEle.element("result");
		    	// An absent result reads as 0, and non-numeric text throws into the catch; absent
		    	// string fields become empty.
		    	callRespDate.setResult(itemElement == null ? 0 : Integer.valueOf(itemElement.getText()));
		    	
				itemElement = resEle.element("serverid");
		    	callRespDate.setServerid(itemElement == null ? "" : itemElement.getText());
		    	
				itemElement = resEle.element("flowno");
		    	callRespDate.setFlowno(itemElement == null ? "" : itemElement.getText());
		    	
				itemElement = resEle.element("msg");
		    	callRespDate.setMsg(itemElement == null ? "" : itemElement.getText());
		    	
				itemElement = resEle.element("content");
		    	callRespDate.setContent(itemElement == null ? "" : itemElement.getText());
		    	
				res = 0;
			} catch (Exception e) {
				e.printStackTrace();
				res = -1;
			}
		}
		return res;
	}

	private int parseResponse(int statusCode, HttpEntity entity) {
		int res = parseOuterResponse(statusCode, entity);
		// Created before the outer result is checked, so after -1 or -2 its getters return
		// defaults.
		beginCallRespDate = new BeginCallResponseData();
		if (res == 0) {
			// Only result 1 counts as business success. Any other value, including 0 from a
			// missing element, returns -2 without reading the content.
			if (callRespDate != null && callRespDate.getResult() == 1) {
				String contentStr = callRespDate.getContent();
				try {
					// The content text is parsed as its own XML document, whose root element holds
					// callflowno, dialogid and the other fields.
					InputStream is =  new ByteArrayInputStream(contentStr.getBytes("utf-8"));
					SAXReader sr = new SAXReader();
					sr.setEntityResolver(NO_EXTERNAL_ENTITIES);
					Document doc = sr.read(is);
					Element inEle = doc.getRootElement();
					Element itemElement = inEle.element("callflowno");
			    	beginCallRespDate.setCallflowno(itemElement == null ? "" : itemElement.getText());
					itemElement = inEle.element("dialogid");
			    	// Missing numeric elements read as 0. Non-numeric text throws
			    	// NumberFormatException and gives -2, and fields set before the failure are
			    	// kept.
			    	beginCallRespDate.setDialogid(itemElement == null ? 0 : Integer.valueOf(itemElement.getText()));
					itemElement = inEle.element("sysaccount");
			    	beginCallRespDate.setSysaccount(itemElement == null ? "" : itemElement.getText());
					itemElement = inEle.element("usraccount");
			    	beginCallRespDate.setUsraccount(itemElement == null ? "" : itemElement.getText());
					itemElement = inEle.element("vcid");
			    	beginCallRespDate.setVcid(itemElement == null ? 0 : Integer.valueOf(itemElement.getText()));
					itemElement = inEle.element("qresult");
			    	beginCallRespDate.setQresult(itemElement == null ? 0 : Integer.valueOf(itemElement.getText()));
					itemElement = inEle.element("operid");
			    	beginCallRespDate.setOperid(itemElement == null ? 0 : Integer.valueOf(itemElement.getText()));
					res = 0;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					res = -2;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					res = -2;
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, including null content, also gives -2.
					res = -2;
				}
			} else {
				res = -2;
			}
		} else {
			res = -1;
		}		
		return res;
	}
}
