// Stand-in for Baidu Frontia (not served by any registry): the share targets.
package com.baidu.frontia.api;

public final class FrontiaAuthorization {

	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, WEIXIN, WEIXIN_FRIEND, WEIXIN_TIMELINE, SMS
	}

	private FrontiaAuthorization() {
	}
}
