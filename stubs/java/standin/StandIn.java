// Starts and stops the stand-in server (standin.StandInServer) as a separate JVM process, for the
// tests' setup and the start command; an HTTPS server inside the Robolectric sandbox would fail
// its handshake. Settings passed on: standin.data, standin.keystore (default: the JVM's
// javax.net.ssl.trustStore, else target/standin.jks), standin.storepass.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class StandIn {

	private static Process process;
	private static boolean hooked;

	private StandIn() {
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts the server unless it already runs, and waits until both ports accept connections. */
	public static synchronized void start() {
		if (process != null && process.isAlive()) {
			return;
		}
		if (listening(80) && listening(443)) {
			// Another JVM's stand-in is up (e.g. the start command's): use it.
			return;
		}
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		String keystore = System.getProperty("standin.keystore",
				System.getProperty("javax.net.ssl.trustStore", "target/standin.jks"));
		File log = new File(new File(keystore).getAbsoluteFile().getParentFile(), "standin.log");
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(classpath);
		command.add("-Dstandin.data=" + System.getProperty("standin.data", "stubs/data.json"));
		command.add("-Dstandin.keystore=" + keystore);
		command.add("-Dstandin.storepass=" + System.getProperty("standin.storepass",
				System.getProperty("javax.net.ssl.trustStorePassword", "standin")));
		command.add("standin.StandInServer");
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the stand-in server", e);
		}
		if (!hooked) {
			hooked = true;
			Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
		}
		long deadline = System.currentTimeMillis() + 30000;
		while (!(listening(80) && listening(443))) {
			if (!process.isAlive() || System.currentTimeMillis() > deadline) {
				stop();
				String output = "";
				try {
					output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
				} catch (IOException e) {
				}
				throw new IllegalStateException("The stand-in server did not start: " + output);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Stops the server this JVM started, if any. */
	public static synchronized void stop() {
		if (process == null) {
			return;
		}
		process.destroy();
		try {
			if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		process = null;
	}
}
