/*
 * Starts GET or POST calls, returning a cancellable IReq handle.
 */
package com.renrato.app.web.httpshell;

import java.util.Map;

public interface IQuery {

    IReq queryGet(OnRespListener listener);

    IReq queryPost(Map<String, Object> reqMap, OnRespListener listener);

}
