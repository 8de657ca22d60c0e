// Stand-in for Baidu Frontia (not served by any registry): entry point of the social share API.
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public final class Frontia {

	private static final FrontiaSocialShare SOCIAL_SHARE = new FrontiaSocialShare();

	private Frontia() {
	}

	public static FrontiaSocialShare getSocialShare() {
		return SOCIAL_SHARE;
	}
}
