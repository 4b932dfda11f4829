package org.cocos2dx.lua;

import org.cocos2dx.plugins.IPlatUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Starts the program (not a test; README: mvn -q test -Dtest=StartApp): the SDK server stand-in,
 * then AppActivity under Robolectric, with the app's log on stdout (the bridge's SDK init, then the
 * ads init and its requests) until the SDK init answers Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The app's log goes to stdout.
		ShadowLog.stream = System.out;
		SdkServer server = new SdkServer(18080);
		server.start();
		try {
			Robolectric.buildActivity(AppActivity.class).setup();
			((PlatUtils) IPlatUtils.getInstance()).setSdkInitCallback(new PlatUtilsForLua.LuaFunctor(0));
			// Waits up to 10 seconds for the init answer; an empty one means success.
			System.out.println("SDK init answered Lua: \"" + BridgeTest.lua(0) + "\"");
		} finally {
			// The server is stopped even on failure, freeing port 18080.
			server.stop();
		}
	}
}
