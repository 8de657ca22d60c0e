/*
 * Unregisters a device by HTTP GET with type "1", sending its vcid, uid and MAC, and checks only
 * the result code of the XML reply, leaving the SipServiceData unchanged. getNetworkReponse builds
 * the URL with doGetUrl and sends it, and parseResponse with parseXMLRsp decides success. It
 * returns 0 when /response/result is 0, -2 when the status was 200 but the body failed to parse or
 * held another result, and -1 for a non-200 status or a thrown request.
 */
package com.talletia.ngcc.uwc.network;

import com.talletia.ngcc.uwc.logging.LogClass;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class UnRegisterPhoneToWAS {
    private static final String TAG = UnRegisterPhoneToWAS.class.getSimpleName();
    public static final int CALL_SUCCESSFUL = 32;
    public static final int CALL_FAILED = 33;
    private String targetURLStr;
    private SipServiceData sipDate;
    private String mac;

    public UnRegisterPhoneToWAS(String serverAddr, SipServiceData sip, String mac) {
        targetURLStr = serverAddr;
        sipDate = sip;
        this.mac = mac;
    }

    /**
     * Same "&" then "?" scheme as registration, but values are appended without URL encoding, and
     * a null value appears as the text "null".
     */
    public String doGetUrl(String url, Map<String, String> params) {
        StringBuilder paramSb = new StringBuilder();
        paramSb.append(url);

        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            paramSb.append("&" + key + "=" + val);
        }
        String paramUrl = paramSb.toString();
        if (!paramUrl.equals("")) {
            paramUrl = paramUrl.replaceFirst("&", "?");
        }
        return paramUrl;
    }

    /*
    * -1，http请求超时或失败
    *  0, 成功
    * -2，业务请求响应失败
    * */
    public int getNetworkReponse() {
        int result = -1;
        try {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("vcid", sipDate.getVcid());
            paramsMap.put("uid", sipDate.getUid());
            paramsMap.put("type", "1");
            paramsMap.put("mac", mac);
            String getUrl = doGetUrl(targetURLStr, paramsMap);
            LogClass.getLogInstance().addLog(TAG, "request url" + getUrl);

            DefaultHttpClient use_client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(getUrl);

            try {
                HttpParams params = use_client.getParams();
                // Twenty seconds to connect and sixty seconds for each read.
                HttpConnectionParams.setConnectionTimeout(params, 20000);
                HttpConnectionParams.setSoTimeout(params, 60000);
                HttpResponse response = use_client.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                HttpEntity responseentity = response.getEntity();
                int res = -1;
                res = parseResponse(statusCode, responseentity);
                if (res == 0) {
                    result = 0;
                } else if (200 == statusCode) {
                    result = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogClass.getLogInstance().addLog(TAG, e);
            } finally {
                use_client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogClass.getLogInstance().addLog(TAG, e);
        }
        return result;

    }

    /*
    * -1, http请求失败
    *  0，  成功
    * */
    public int parseResponse(int statusCode, HttpEntity entity) {
        // Returns 0 only for status 200 and a result of 0; parse errors are logged and give -1.
        int res = -1;
        if (200 != statusCode) {
            LogClass.getLogInstance().addLog(TAG,
                    "response code is not 200, code:" + statusCode);
        } else {
            try {
                int retCode = parseXMLRsp(entity.getContent());
                if (retCode != 0) {
                    res = -1;
                } else {
                    res = 0;
                }
            } catch (Exception e) {
                LogClass.getLogInstance().addLog(TAG, e);
                res = -1;
            }
        }
        return res;
    }

    private int parseXMLRsp(InputStream inStream) throws Exception {
        int res = -1;

        SAXReader sr = new SAXReader();
        // 禁止解析外部实体
        sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = sr.read(inStream);
        LogClass.getLogInstance().addLog(TAG,
                "response entity xml: " + doc.asXML());
        // get(0) throws when /response/result is absent, and non-numeric text makes the next line
        // throw NumberFormatException; parseResponse catches both as -1.
        Element status = (Element) DocumentHelper
                .createXPath("/response/result").selectNodes(doc).get(0);

        int statusInteger = Integer.valueOf(status.getText());

        if (statusInteger == 0) {
            res = 0;
        }
        return res;
    }

}
