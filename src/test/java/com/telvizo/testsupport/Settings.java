package com.telvizo.testsupport;

import java.lang.reflect.Field;
import java.util.Properties;

import com.telvizo.auth.util.ElectronicSignature;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/** Changes settings of config/, as the program holds them, for a test. */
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
		return (Properties) field(CGHUtil.class, "properties");
	}

	/**
	 * Turns the authentication bypass of config/DBConfig.properties on or off, where the
	 * persistence type reads it and where ElectronicSignature keeps what it read.
	 */
	public static void bypass(boolean on) {
		((Properties) field(NewDatabaseConnectionManager.class, "settings")).setProperty("authentication.bypass",
				String.valueOf(on));
		try {
			Field isByPass = ElectronicSignature.class.getDeclaredField("isByPass");
			isByPass.setAccessible(true);
			isByPass.set(null, on);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
