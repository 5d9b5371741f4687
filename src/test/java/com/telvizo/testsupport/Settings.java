package com.telvizo.testsupport;

import java.lang.reflect.Field;
import java.util.Properties;

import com.telvizo.cgh.util.CGHUtil;

/** Changes one setting of config/CGHAnalytics.properties, as CGHUtil holds them, for one test. */
public final class Settings implements AutoCloseable {

	private final String key;
	private final String previous;

	private Settings(String key, String value) {
		this.key = key;
		previous = properties().getProperty(key);
		put(key, value);
	}

	/** value null removes the setting. */
	public static Settings set(String key, String value) {
		return new Settings(key, value);
	}

	@Override
	public void close() {
		put(key, previous);
	}

	private static void put(String key, String value) {
		if (value == null) {
			properties().remove(key);
		} else {
			properties().setProperty(key, value);
		}
	}

	private static Properties properties() {
		try {
			Field field = CGHUtil.class.getDeclaredField("properties");
			field.setAccessible(true);
			return (Properties) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
