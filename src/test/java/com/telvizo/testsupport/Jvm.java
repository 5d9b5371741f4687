package com.telvizo.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Runs a main class of the build in a JVM of its own, in the project folder. */
public final class Jvm {

	private Jvm() {
	}

	/** The java command for mainClass, with the JVM options first. */
	public static List<String> command(List<String> jvmOptions, String mainClass, String... args) throws IOException {
		String classPath = "target/test-classes" + File.pathSeparator + "target/classes" + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8).trim();
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"));
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-cp", classPath, mainClass));
		command.addAll(Arrays.asList(args));
		return command;
	}

	/** The same command run at a terminal, through script(1), for a program that needs System.console(). */
	public static List<String> atTerminal(List<String> command) {
		StringBuilder line = new StringBuilder();
		for (String word : command) {
			line.append(" '").append(word.replace("'", "'\\''")).append('\'');
		}
		return Arrays.asList("script", "-qec", line.toString().trim(), "/dev/null");
	}

	/**
	 * Runs the command, answering its prompts: each prompt in promptsAndAnswers is followed by the
	 * line to type once the program has printed it.
	 */
	public static Result run(List<String> command, Map<String, String> environment, String... promptsAndAnswers)
			throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().putAll(environment);
		Process process = builder.start();
		StringBuffer output = new StringBuffer();
		Thread reader = new Thread(() -> {
			try (InputStream out = process.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = out.read(buffer)) > 0;) {
					output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				output.append(e);
			}
		});
		reader.start();
		try (OutputStream in = process.getOutputStream()) {
			for (int i = 0, from = 0; i < promptsAndAnswers.length; i += 2) {
				long end = System.currentTimeMillis() + 30000;
				while (output.indexOf(promptsAndAnswers[i], from) < 0 && System.currentTimeMillis() < end) {
					Thread.sleep(50);
				}
				from = output.indexOf(promptsAndAnswers[i], from) + 1;
				in.write((promptsAndAnswers[i + 1] + "\n").getBytes(StandardCharsets.UTF_8));
				in.flush();
			}
			if (!process.waitFor(60, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
			reader.join();
			return new Result(output.toString(), process.exitValue());
		}
	}

	/** What a program printed, both streams, and its exit status. */
	public record Result(String output, int status) {
	}

	/**
	 * Starts a main class as if on another platform. The JVM cannot start with another os.name
	 * here (its socket support then looks for that platform's classes), so the networking is made
	 * ready first and os.name changed after, before the program reads it.
	 */
	public static class OnPlatform {
		public static void main(String[] args) throws Exception {
			SocketChannel.open().close();
			System.setProperty("os.name", args[0]);
			Class.forName(args[1]).getMethod("main", String[].class)
					.invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
		}
	}
}
