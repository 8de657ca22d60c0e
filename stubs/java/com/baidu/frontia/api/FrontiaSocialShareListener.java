// Stand-in for Baidu Frontia (not served by any registry): the outcome of a share.
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
