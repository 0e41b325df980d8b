package mailroom;

import java.nio.file.Paths;

/**
 * One stand-in backend for the whole run: the test runner leaves this package to the class path,
 * so every sandbox sees the same server, and the app is pointed at it before AppConstants loads.
 */
public class TestBackend {
	public static MailroomBackend backend;
	public static int port;

	/**
	 * The backend with its seed data, started again on the same port after stop.
	 */
	public static synchronized MailroomBackend get() throws Exception {
		if (backend == null) {
			backend = MailroomBackend.start(port, Paths.get("stubs/backend/seed.xml"), null);
			port = backend.port();
			System.setProperty("smartalert.base.url", "http://localhost:" + port + "/");
		}
		backend.reset();
		return backend;
	}

	public static synchronized void stop() throws Exception {
		backend.stop();
		backend = null;
	}
}
