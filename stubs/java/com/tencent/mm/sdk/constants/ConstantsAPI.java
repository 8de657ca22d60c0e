// Stand-in for the old WeChat open SDK (libammsdk, not served by any registry): command types of requests and responses.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
