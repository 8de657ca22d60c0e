// Stand-in for xUtils 2 HttpCache (not served by any registry), written from the app's callers: they only take HttpUtils.sHttpCache and call toString(), so it holds nothing.
package com.lidroid.xutils.http;

public class HttpCache {
}
