/*
 * Handle returned for a started request; cancel() stops that request.
 */
package com.renrato.app.web.httpshell;

public interface IReq {
    void cancel();
}
