package com.telvizo.earray.common.util;

public class CommonConstants {

	/** The applications that a user profile can belong to. */
	public enum APPLICATIONTYPEENUM {
		CGH
	}

	private CommonConstants() {
	}
}
