/*
 * Cancellable handle that forwards cancel() to a bound CustomRequest.
 */
package com.renrato.app.web.httpshell;

import com.renrato.app.web.request.CustomRequest;

final class Req implements IReq {

    private CustomRequest req;

    protected void bindCustomRequest(CustomRequest req) {
        this.req = req;
    }

    @Override
    public void cancel() {
        // bindCustomRequest must run first, since req starts null.
        req.cancel();
    }
}
