package com.game.net;

/** What a request's callers name: its cache and request types, its listener and the login answers. */
public interface HttpHandler {
	int LOGIN_SUCCESS = 0;
	int LOGIN_FAIL = 1;
	int LOGIN_CANCEL = 2;
	int LOGIN_CALL_BACK = 5;

	enum CacheType {
		NOCACHE
	}

	enum HttpRequestType {
		POST
	}

	interface HttpHandlerListener {
		/** code: the HTTP status, or -1 when no answer came; status: the status line or the failure. */
		void onResponse(int code, String status, byte[] data);
	}
}
