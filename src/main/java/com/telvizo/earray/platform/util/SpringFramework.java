package com.telvizo.earray.platform.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The application context: objects shared by name across the program, such as the logged-in
 * user's profile under "earrayUserProfile".
 */
public class SpringFramework {

	private static final SpringFramework INSTANCE = new SpringFramework();

	private final Map<String, Object> context = Collections.synchronizedMap(new HashMap<String, Object>());

	private SpringFramework() {
	}

	public static SpringFramework getInstance() {
		return INSTANCE;
	}

	public void addToApplicationContext(String name, Object object) {
		context.put(name, object);
	}

	public Object getAttribute(String name) {
		return context.get(name);
	}
}
