/*
 * Sends an end-call request to a SOAP-style service by HTTP POST and reduces the reply to a small
 * map of strings. Callers first call setCallParam, which stamps the given CallRequestData with a
 * new flow number, replaces its password with an MD5 hex digest and stores an XML "in" fragment as
 * its content. getNetworkReponse then wraps those fields in an Envelope, posts it and hands the
 * reply to parseResponse. parseResponse runs parseOuterResponse to fill callRespDate from the
 * outer reply, then parses that reply's content into endCallRespDate, and both objects are read
 * back when the map is built.
 */
package com.talletia.ngcc.uwc.network;

import com.talletia.ngcc.uwc.logging.LogClass;
import com.talletia.ngcc.uwc.util.ErrorCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public class EndCallWebService {
    private static final String TAG = EndCallWebService.class.getSimpleName();
    public static final int BEGIN_CALL_MAGW_SUCCESSFUL = 32;
    public static final int BEGIN_CALL_MAGW_FAILED = 33;

    private String targetURLStr;
    /**
     * Holds the caller's own object, not a copy, so the flow number and digest set in
     * setCallRequestDate change that object; pass one holding the plain password each time, or the
     * digest itself gets hashed again.
     */
    private CallRequestData callReqDate;
    private CallResponseData callRespDate;
    private EndCallResponseData endCallRespDate;

    public EndCallWebService(String serverAddr) {
        targetURLStr = serverAddr;
    }

    /**
     * The request data must be set first, because the next line dereferences callReqDate; a null
     * date throws NullPointerException in setCallRequestDate.
     */
    public void setCallParam(CallRequestData date, EndCallRequestData enddate) {
        setCallRequestDate(date);
        callReqDate.setContent(createContent(enddate));
    }

    private void setCallRequestDate(CallRequestData date) {
        callReqDate = date;
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.ENGLISH);
        // Fourteen digits, so with client id "C1" the flow number is "C1", then 14 time digits,
        // then 7 random digits, 23 characters in all.
        String timeStr = formater.format(new Date());
        String radomStr = createRandomInteger(7);
        String flowNOStr = String.format(Locale.ENGLISH, "%s%s%s",
                callReqDate.getClientid(), timeStr, radomStr);
        callReqDate.setFlowno(flowNOStr);

        // The digest covers password plus flow number, so it differs from request to request along
        // with the flow number.
        String pwdMD5Str = MD5_encode(String.format(Locale.ENGLISH, "%s%s",
                callReqDate.getPassword(), flowNOStr));
        callReqDate.setPassword(pwdMD5Str);
    }

    /*  生成随机整数  */
    private String createRandomInteger(int length) {
        // Each position is drawn on its own from 0 to 9 and kept as a character, so leading zeros
        // survive, e.g. length 7 can give "0381924".
        StringBuilder sb = new StringBuilder(length);
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int randomInt = random.nextInt(10);
            sb.append(randomInt);
        }
        return sb.toString();
    }

    /*** MD5加码 生成32位md5码 */
    private String MD5_encode(String plainText) {
        String strEncode = null;
        try {
            // 使用平台的默认字符集将此 String 编码为 byte序列，并将结果存储到一个新的 byte数组中
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so -1 becomes 255; values below 16 get a leading "0", so
                // each of the 16 digest bytes yields exactly two hex digits, e.g. 10 gives "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                // 将整型 i 转换为十六进制数字形式（字符串）
                buf.append(Integer.toHexString(i));
            }
            // 32位的加密
            strEncode = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable this stays null, and setCallRequestDate then stores null as the
        // password.
        return strEncode;
    }

    private String createContent(EndCallRequestData enddate) {
        // With no end-call data the content is empty, and getNetworkReponse then sends an empty
        // CDATA section.
        if (null == enddate)
            return "";
        StringBuilder sb = new StringBuilder();
        Document document = DocumentHelper.createDocument();// 创建新的文件
        document.setXMLEncoding("UTF-8");// 设置编码格式

        Element inEle, sysaccountEle, usraccountEle, servicekeyEle, begincallflownoEle, opertypeEle;
        inEle = document.addElement("in");// 根目录
        sysaccountEle = inEle.addElement("sysaccount");
        sysaccountEle.setText(enddate.getSysAccount() == null ? ""
                : enddate.getSysAccount());
        usraccountEle = inEle.addElement("usraccount");
        usraccountEle.setText(enddate.getUsrAccount() == null ? "" : enddate
                .getUsrAccount());
        servicekeyEle = inEle.addElement("servicekey");
        // Zero counts as unset for both numeric fields, so a service key or oper type of 0 goes
        // out as empty text, like a null string.
        servicekeyEle.setText(enddate.getServiceKey() == 0 ? "" : String
                .valueOf(enddate.getServiceKey()));
        begincallflownoEle = inEle.addElement("begincallflowno");
        begincallflownoEle.setText(enddate.getBegincallflowno() == null ? ""
                : enddate.getBegincallflowno());
        opertypeEle = inEle.addElement("opertype");
        opertypeEle.setText(enddate.getOpertype() == 0 ? "" : String
                .valueOf(enddate.getOpertype()));

        // Only the "in" element is serialized, with no XML declaration, since this text is
        // embedded inside the content element of the envelope.
        sb.append(inEle.asXML());

        return sb.toString();
    }


    public Map<String, String> getNetworkReponse() {
        // The declaration is written by hand because rootEle.asXML() below serializes just the
        // element, not the document.
        StringBuffer body = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        Document document = DocumentHelper.createDocument();// 创建新的文件
        document.setXMLEncoding("UTF-8");// 设置编码格式

        //soapenv 前缀的命名空间
        Namespace soapenvNS = DocumentHelper.createNamespace("soapenv",
                "http://schemas.xmlsoap.org/soap/envelope/");
        //tem 前缀的命名空间
        Namespace temNS = DocumentHelper.createNamespace("tem",
                "http://tempuri.org/");
        //创建Envelope根节点
        QName qNameEnv = DocumentHelper.createQName("Envelope",
                soapenvNS);
        Element rootEle = document.addElement(qNameEnv);
        //给根节点下的Header节点提供命名空间
        QName qNameHeader = DocumentHelper.createQName("Header",
                soapenvNS);
        rootEle.addElement(qNameHeader);
        //给根节点下的Body节点添加前缀和命名空间
        QName qNameBody = DocumentHelper.createQName("Body",
                soapenvNS);
        Element bodyEle = rootEle.addElement(qNameBody);
        //给Body节点下的request节点添加前缀和命名空间
        QName qNameRequest = DocumentHelper.createQName("NGCCServiceRequest",
                temNS);
        QName qNameReq = DocumentHelper.createQName("NGCCServiceReq",
                temNS);
        Element requsetEle = bodyEle.addElement(qNameRequest);
        Element reqEle = requsetEle.addElement(qNameReq);

        QName qNameService = DocumentHelper.createQName("service",
                temNS);
        Element serviceEle = reqEle.addElement(qNameService);
        // Each field falls back to empty text when setCallParam was never called, so the request
        // is still sent.
        serviceEle.setText(callReqDate == null ? "" : callReqDate.getService());
        QName qNameClientID = DocumentHelper.createQName("clientid",
                temNS);
        Element clientidEle = reqEle.addElement(qNameClientID);
        clientidEle.setText(callReqDate == null ? "" : callReqDate.getClientid());
        QName qNamePassword = DocumentHelper.createQName("passwd",
                temNS);
        Element passwdEle = reqEle.addElement(qNamePassword);
        passwdEle.setText(callReqDate == null ? "" : callReqDate.getPassword());
        QName qNameFlowNO = DocumentHelper.createQName("flowno",
                temNS);
        Element flownoEle = reqEle.addElement(qNameFlowNO);
        flownoEle.setText(callReqDate == null ? "" : callReqDate.getFlowno());
        QName qNameContent = DocumentHelper.createQName("content",
                temNS);
        Element contentEle = reqEle.addElement(qNameContent);
        // CDATA carries the inner XML as character data, so its angle brackets are not escaped
        // into entities.
        contentEle.addCDATA(callReqDate == null ? "" : callReqDate.getContent());

        // 拼接请求报文体
        body.append(rootEle.asXML());

        LogClass.getLogInstance().addLog(TAG, "request url: " + targetURLStr);
        LogClass.getLogInstance().addLog(TAG, "===>request body : " + body.toString());

        Map<String, String> resultMap = new HashMap<String, String>();
        // A fresh response object for each call, so parseOuterResponse never mixes in fields from
        // an earlier reply.
        callRespDate = new CallResponseData();
        String entityString = body.toString();
        DefaultHttpClient use_client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(targetURLStr);
        int res = -1;
        try {
            StringEntity entity = new StringEntity(entityString, "UTF-8");
            httpPost.setEntity(entity);

            HttpParams params = use_client.getParams();
            // Five seconds for both connecting and waiting on each read.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);

            HttpResponse response = use_client.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity responseentity = response.getEntity();
            res = parseResponse(statusCode, responseentity);
            // On 0 both keys come from the parsed reply; on -2 the outer result is kept and
            // operresult is set to the error code; on -1 or any exception only operresult "-2" is
            // set, so callers must allow "result" to be absent.
            if (res == 0) {
                resultMap.put("result", String.valueOf(callRespDate.getResult()));
                resultMap.put("operresult",
                        String.valueOf(endCallRespDate.getOperresult()));
            } else if (res == -2) {
                resultMap.put("result",
                        String.valueOf(callRespDate.getResult()));
                resultMap.put("operresult",
                        String.valueOf(ErrorCode.CODE_ERROR_RESPONSE_RESULT));
            } else {
                resultMap.put("operresult", String.valueOf(-2));
            }
        } catch (Exception e) {
            LogClass.getLogInstance().addLog(TAG, "endCall", e);
            resultMap.put("operresult", String.valueOf(-2));
        } finally {
            // Runs on every path, including exceptions, so the client's connections are released
            // each time.
            use_client.getConnectionManager().shutdown();
        }
        return resultMap;
    }

    /*
    * 0 成功
    * -1 http请求失败
    * */
    private int parseOuterResponse(int statusCode, HttpEntity entity) {
        // Returns 0 only for status 200 and a body with a Body/NGCCServiceResponse/NGCCServiceRes
        // path; any other status or parse failure yields -1.
        int res = -1;
        if (200 != statusCode) {
            LogClass.getLogInstance().addLog(TAG,
                    "response code is not 200, code:" + statusCode);
        } else {
            try {
                SAXReader sr = new SAXReader();
                // 禁止解析外部实体
                sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = sr.read(entity.getContent());
                LogClass.getLogInstance().addLog(TAG,
                        "response entity xml: " + doc.asXML());
                Element itemElement;
                // A missing element anywhere on this path gives NullPointerException, which the
                // catch below turns into -1.
                Element resEle = doc.getRootElement().element("Body").element("NGCCServiceResponse").element("NGCCServiceRes");
                itemElement = resEle.element("result");
                // A missing result counts as 0; non-numeric text throws NumberFormatException,
                // giving -1, and fields already set stay on callRespDate.
                callRespDate.setResult(itemElement == null ? 0 : Integer
                        .valueOf(itemElement.getText()));
                itemElement = resEle.element("serverid");
                callRespDate.setServerid(itemElement == null ? "" : itemElement
                        .getText());
                itemElement = resEle.element("flowno");
                callRespDate.setFlowno(itemElement == null ? "" : itemElement
                        .getText());
                itemElement = resEle.element("msg");
                callRespDate.setMsg(itemElement == null ? "" : itemElement
                        .getText());
                itemElement = resEle.element("content");
                callRespDate.setContent(itemElement == null ? "" : itemElement
                        .getText());
                res = 0;

            } catch (Exception e) {
                e.printStackTrace();
                res = -1;
            }
        }

        return res;
    }

    /*
     * 0 成功
     * -1 http请求失败
     * -2 业务请求中返回失败状态
     * */
    private int parseResponse(int statusCode, HttpEntity entity) {
        // The outer reply must parse before its content is read, since the content comes from
        // callRespDate.
        int res = parseOuterResponse(statusCode, entity);
        // Replaced on every call, so getNetworkReponse never reads an operresult from an earlier
        // reply.
        endCallRespDate = new EndCallResponseData();
        if (0 == res) {
            // Only a business result of exactly 1 counts as success; a missing result was stored
            // as 0 and so gives -2.
            if (callRespDate == null || callRespDate.getResult() != 1) {
                res = -2;
            } else {
                String contentStr = callRespDate.getContent();
                try {
                    // An empty content, stored when the element was missing, cannot be parsed as
                    // XML, and the general catch then gives -2.
                    InputStream is = new ByteArrayInputStream(contentStr.getBytes("utf-8"));
                    SAXReader sr = new SAXReader();
                    // 禁止解析外部实体
                    sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Document doc = sr.read(is);
                    Element itemElement;
                    itemElement = doc.getRootElement().element("operresult");
                    // operresult is read as a child of the content's root; if absent it becomes 0
                    // and the call still returns 0.
                    endCallRespDate.setOperresult(itemElement == null ? 0 : Integer.valueOf(itemElement.getText()));
                    res = 0;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    res = -2;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    res = -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    res = -2;
                }
            }
        } else {
            // Maps every outer failure to -1, which getNetworkReponse reports as operresult "-2"
            // with no result key.
            res = -1;
        }
        return res;
    }
}
