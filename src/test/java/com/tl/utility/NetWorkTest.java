/*
 * Points NetWork at a port with no listener and checks that a failed ting-list request still calls
 * its finished listener, with null datas and mCode left at 0.
 */
package com.tl.utility;

import static com.tl.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tl.TestSupport;
import com.tl.utility.NetWork.NetWorkGetTingList;
import com.tl.utility.NetWork.NetWorkTask;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(TestSupport.Runner.class)
public class NetWorkTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** A request that reaches no server gives null datas and still calls the listener. */
	@Test
	public void failedRequest() throws Exception {
		// Binding port 0 makes the OS pick a free port; closing the socket at once leaves a port
		// that nothing listens on, so connecting to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// HOST_URL is static, so it is saved here and restored in finally; otherwise later tests
		// would also miss the test server.
		String host = NetWork.HOST_URL;
		NetWork.HOST_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		try {
			final NetWorkTask[] finished = new NetWorkTask[1];
			NetWorkGetTingList t = new NetWorkGetTingList();
			t.setOnFinishedListener(task -> finished[0] = task);
			// The assertions read the outcome right after run returns, so the task must have
			// finished by then.
			run(t);
			assertTrue(finished[0] == t);
			assertNull(t.datas);
			// mCode stays 0 when no response ever arrives.
			assertEquals(0, t.mCode);
		} finally {
			NetWork.HOST_URL = host;
		}
	}
}
