/*
 * Stand-in for the ad server (not the real server): answers the ad's click report
 * (ShowAD's sendUrl2, pointed here) and keeps every report it took.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdRoutes implements StubServer.Route {
	public static final String CLICK = "/ad/click";
	/** Each click report taken: its parameters. */
	public final List<Map<String, String>> clicks = new ArrayList<>();

	static void register(StubServer server) {
		server.routes.put(CLICK, new AdRoutes());
	}

	public static AdRoutes of(StubServer server) {
		return (AdRoutes) server.routes.get(CLICK);
	}

	@Override
	public synchronized Object answer(StubServer.Request request) {
		clicks.add(request.params);
		return Map.of("status", "SUCCESS", "clicks", clicks.size());
	}
}
