package com.telvizo.cgh.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Helpers shared by the CGH screens.
 */
public class CytoUtil {

	private static Logger objLogger = Logger.getLogger(CytoUtil.class.getName());

	private static final byte[] PASS_KEY = "Cyto#Pass#Key#16".getBytes(StandardCharsets.UTF_8);
	private static final String PASS_CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private CytoUtil() {
	}

	/** Logs the milliseconds passed since startTime. */
	public static void addLoggerForPerformanceMeasures(long startTime, String label) {
		objLogger.info(label + " took " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/** Encrypts a password for keeping in memory; decryptPass gives it back. */
	public static String encryptPass(String password) {
		if (password == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(PASS_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptPass(String encryptedPassword) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(encryptedPassword);
		Cipher cipher = Cipher.getInstance(PASS_CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
