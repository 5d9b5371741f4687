package com.telvizo.cgh.application.framework;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values the parts of the program share while it runs, by key (see CytoWorkspaceKeys).
 */
public class WorkSpace {

	private static final WorkSpace INSTANCE = new WorkSpace();

	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

	private WorkSpace() {
	}

	public static WorkSpace getInstance() {
		return INSTANCE;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}
}
