/*
 * Tests MandoVersionCheck against the local web service Host sets up. GetVersion reports through a
 * callback, and check() turns that into one string and waits for it.
 */
package com.welvodor.app.sendtocar.utils;

import static org.junit.Assert.assertEquals;

import com.welvodor.app.sendtocar.Host;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MandoVersionCheckTest {

	private static final String URL = "http://update.example/Service.asmx/GetLastestVersionForAndroid";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** What OnVersion gave for url, as "success,version". */
	private static String check(String url) throws Exception {
		// The answer passes through a one-slot queue; poll gives null if nothing comes within 30
		// s, which fails the comparison.
		BlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
		new MandoVersionCheck(RuntimeEnvironment.getApplication(), (ok, version) -> answer.add(ok + "," + version)).GetVersion(url);
		return answer.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void versionComesFromTheWebService() throws Exception {
		Host.web.version = 42;
		assertEquals("true,42", check(URL));
	}

	@Test
	public void closedPortOrUnknownMethodFails() throws Exception {
		// An unknown method gets a 404, which is reported as false with version 0.
		assertEquals("false,0", check("http://update.example/Service.asmx/NoSuchMethod"));
		int port;
		// The port is taken and freed at once, so nothing listens on it when check connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(MandoVersionCheck.SERVICE_URL_PROPERTY, "http://127.0.0.1:" + port);
		try {
			assertEquals("false,0", check(URL));
		} finally {
			// The property is restored in finally, so later tests still reach the web service.
			System.setProperty(MandoVersionCheck.SERVICE_URL_PROPERTY, Host.web.url());
		}
	}
}
