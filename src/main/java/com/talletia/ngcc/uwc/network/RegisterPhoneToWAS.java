/*
 * Registers a device with a server by HTTP GET and copies the reply's fields back into the same
 * SipServiceData it took its ids from. getNetworkReponse builds the query with doGetUrl, runs the
 * request and passes the status and body to parseResponse, which lets parseXMLRsp read the XML. It
 * returns 0 on success, -2 when a response arrived but was not 200, could not be parsed or carried
 * a nonzero result, and -1 when building or sending the request threw.
 */
package com.talletia.ngcc.uwc.network;

import com.talletia.ngcc.uwc.logging.LogClass;

import java.io.InputStream;
import java.net.URLEncoder;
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

public class RegisterPhoneToWAS {
    private static final String TAG = RegisterPhoneToWAS.class.getSimpleName();
    private String targetURLStr;
    private SipServiceData sipDate;
    private String mac;
    /**
     * Sent as the sipencrypt query value, as its decimal text.
     */
    private int encryptSip;

    public RegisterPhoneToWAS(String serverAddr, SipServiceData sip, String mac, int encrypt) {
        targetURLStr = serverAddr;
        sipDate = sip;
        this.mac = mac;
        this.encryptSip = encrypt;
    }

    private String doGetUrl(String url, Map<String, String> params) {
        StringBuilder paramSb = new StringBuilder();
        paramSb.append(url);

        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            // Values are URL-encoded with the platform default charset but keys are not; a null
            // value throws NullPointerException, which getNetworkReponse catches, returning -1.
            String val = URLEncoder.encode(entry.getValue());
            paramSb.append("&" + key + "=" + val);
        }
        String paramUrl = paramSb.toString();
        if (!paramUrl.equals("")) {
            paramUrl = paramUrl.replaceFirst("&", "?");
        }
        return paramUrl;
    }

    /*
     * -1 http请求超时或失败
     *  0 成功
     * -2 业务请求响应中失败
     * */
    public int getNetworkReponse() {
        int result = -1;
        try {
            // HashMap iteration order sets the order of the query parameters, not the order of
            // these puts.
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("vcid", sipDate.getVcid());
            paramsMap.put("uid", sipDate.getUid());
            paramsMap.put("type", "0");
            paramsMap.put("mac", mac);
            paramsMap.put("version", "UWC_Android_V1.0.1.u04_Build_20160315_123000");
            paramsMap.put("sipencrypt", String.valueOf(encryptSip));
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
                // Any nonzero parse result, including a non-200 status, is reported as -2.
                if (res == 0) {
                    result = 0;
                } else {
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
    * -1http请求失败,
    200.<response>
      <sipserver>sip=192.168.113.100%3A5060</sipserver>
      <u8registtimer>10</u8registtimer>
      <snapshotpath>123456</snapshotpath>
      <savesipserver>3600</savesipserver>
      <tel></tel>
      <result>0</result>
    </response>
    */
    private int parseResponse(int statusCode, HttpEntity entity) {
        // Any parse exception, such as a missing response or result element, is logged and turned
        // into -1.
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
        // get(0) throws when the root element is not "response", and a missing result child makes
        // the next line throw NullPointerException.
        Element response = (Element)DocumentHelper.createXPath("/response").selectNodes(doc).get(0);
        Element resultEle = response.element("result");
        String result = resultEle.getText();

        int statusInteger = Integer.valueOf(result);

        // The code is stored even when nonzero, but the other fields are filled only on 0.
        sipDate.setResult(statusInteger);
        if (statusInteger == 0) {
            Element itemElement;

            // Each missing element becomes an empty string rather than null.
            itemElement = response.element("stch");
            sipDate.setStch(itemElement == null ? "" : itemElement.getText());
            itemElement = response.element("strh");
            sipDate.setStrh(itemElement == null ? "" : itemElement.getText());
            itemElement = response.element("tel");
            sipDate.setTel(itemElement == null ? "" : itemElement.getText());
            itemElement = response.element("snapshotpath");
            sipDate.setSnapshotpath(itemElement == null ? "" : itemElement
                    .getText());
            itemElement = response.element("savesipserver");
            sipDate.setSavesipserver(itemElement == null ? "" : itemElement
                    .getText());
            itemElement = response.element("u8registtimer");
            sipDate.setU8registtimer(itemElement == null ? "" : itemElement
                    .getText());
            itemElement = response.element("sipserver");
            String sips = itemElement == null ? "" : itemElement.getText();
            // Servers are separated by "|" and rejoined with ",", e.g. "a|b" gives "a,b,", then
            // trimmed to "a,b"; an empty value gives "," and then "".
            String[] sipSs = sips.split("\\|");
            StringBuilder sb = new StringBuilder();
            for (String string : sipSs) {
                sb.append(string);
                sb.append(",");
            }
            sipDate.setSipservers(sb.substring(0, sb.length() - 1));
            res = 0;
        }
        return res;
    }
}
