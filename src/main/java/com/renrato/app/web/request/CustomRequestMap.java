/*
 * Volley request whose body is the request map turned into JSON, then wrapped in an envelope
 * holding an encoded copy and an MD5 signature. Any Volley error reaches the listener as result -1
 * with null data and message. getBody rebuilds the envelope from the stored map on every call.
 */
package com.renrato.app.web.request;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.renrato.app.util.MD5;
import com.renrato.app.util.TestDES;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CustomRequestMap extends CustomRequest {

    private Map<String, Object> reqMap;

    public CustomRequestMap(String url, Map<String, Object> reqMap, CustomListener listener) {
        super(url, listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(-1, null, null);
            }
        });
        this.reqMap = reqMap;
    }

    @Override
    public byte[] getBody() {

        String PostBody = "";
        // One key feeds both TestDES.encode and the MD5 signature below.
        String POSTKEY = "YOUR_POST_KEY";
        // While false the envelope is always sent; true would send the plain JSON instead.
        boolean postGetDebug = false;

        try {

            String req = (new JSONObject(reqMap)).toJSONString();
            // POST
            PostBody = req;

            String requsetMessage = TestDES.encode(POSTKEY, req);

            MD5 md5 = new MD5();
            // Signature is the MD5 of the key directly followed by the JSON text, with no
            // separator.
            String sign = md5.getMD5ofStr(POSTKEY + req);
            Map<String, Object> m = new HashMap<>();
            m.put("requestMessage", requsetMessage);
            m.put("sign", sign);
            JSONObject mJson = new JSONObject(m);
            String data = mJson.toJSONString();
            if (postGetDebug)
                return PostBody.getBytes("utf-8");
            else {
                return data.getBytes("utf-8");

            }
        } catch (UnsupportedEncodingException uee) {
            // On either failure the body is null and the error is only logged.
            VolleyLog.wtf("Unsupported Encoding of %s using %s", "", "utf-8");
            return null;
        } catch (Exception e) {
            VolleyLog.wtf("Parse to json string error");
            return null;
        }
    }
}
