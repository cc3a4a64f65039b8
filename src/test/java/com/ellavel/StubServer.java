package com.ellavel;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts and stops the stand-in server of stubs/ (python3 stubs/server.py) for the tests.
 */
public class StubServer {
	private static Process process;

	public static synchronized void start() throws Exception {
		// Something already listening is reused, so nothing is spawned.
		if (answering()) {
			return;
		}
		process = new ProcessBuilder("python3", "stubs/server.py").directory(new File(System.getProperty("user.dir")))
				.redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (process != null) {
					process.destroy();
				}
			}
		});
		for (int i = 0; i < 100 && !answering(); i++) {
			Thread.sleep(100);
		}
	}

	public static synchronized void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		} else {
			// With no handle from this JVM, any running server.py is killed by its command line.
			new ProcessBuilder("pkill", "-f", "stubs/server.py").start().waitFor();
		}
		for (int i = 0; i < 50 && answering(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answering() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}
}
