/*
 * Drives the Lua bridge end to end under Robolectric. AppActivity starts, PlatUtils talks to an
 * SdkServer on port 18080 (and to one on 18081 where a test switches the server URL), and answers
 * to Lua arrive as "id:payload" strings in the static Cocos2dxLuaJavaBridge.CALLS list. lua(id)
 * polls that list, idling the main looper each round, and removes the first matching entry, so
 * each answer is read once. setUp clears the static recorders CALLS, WXAPIFactory.SENT and
 * Rec.EVENTS and starts a fresh server, which tearDown stops. Every test calls started() first,
 * which launches the activity and waits for the SDK init answer before anything else uses utils.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.SpannableString;
import android.webkit.WebView;
import android.widget.TextView;

import com.solteto.xlddz.djyhf.baidu.R;
import com.solteto.xlddz.djyhf.baidu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.PlatUtilsForLua.LuaFunctor;
import org.cocos2dx.plugins.IPlatUtils;
import org.cocos2dx.plugins.IPluginBase;
import org.cocos2dx.plugins.Tencent;
import org.cocos2dx.plugins.WebPay;
import org.cocos2dx.plugins.loginActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * OTHER is the address given to resetSdkServerUrl; it answers only while a test has a second
	 * server running on 18081.
	 */
	static final String SERVER = "http://127.0.0.1:18080", OTHER = "http://127.0.0.1:18081";
	/**
	 * The order JSON passed to the pay calls; its price "6" appears as 6.00 in the pay dialog and
	 * as money=6.0 in the pay URL, and productName becomes warename.
	 */
	static final String ORDER = "{\"productId\":\"p1\",\"productName\":\"Gold\",\"price\":\"6\",\"orderId\":\"c1\",\"\":\"x\"}";
	/**
	 * Matches a whole login answer: group 1 is the numeric user id and group 2 the one-digit user
	 * type, with platformId fixed at 1, a 32-character token and an empty xgtoken.
	 */
	static final Pattern LOGIN = Pattern.compile("\\{userId = '(\\d+)', platformId = '1', token = '\\w{32}', xgtoken = '', userType = (\\d)\\}");

	SdkServer server;
	/**
	 * Set by started(); a test that calls started() again, as j5 does, replaces both fields.
	 */
	ActivityController<AppActivity> app;
	PlatUtils utils;

	@Before
	public void setUp() throws Exception {
		Cocos2dxLuaJavaBridge.CALLS.clear();
		WXAPIFactory.SENT.clear();
		Rec.EVENTS.clear();
		server = new SdkServer(18080);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Launches the app and waits for the SDK init callback. */
	void started() throws Exception {
		app = Robolectric.buildActivity(AppActivity.class).setup();
		utils = (PlatUtils) IPlatUtils.getInstance();
		utils.setSdkInitCallback(new LuaFunctor(0));
		// An empty answer on id 0 means the init succeeded; j2 shows "failed" when no server
		// listens at the configured URL.
		assertEquals("", lua(0));
		// A callback set while the init answer is on its way may hear it twice: let the GL thread
		// finish and drop what is left.
		for (int i = 0; i < 2; i++) {
			// Each of the two rounds queues a task on the GL thread and waits up to 10 s for it to
			// run.
			CountDownLatch done = new CountDownLatch(1);
			app.get().runOnGLThread(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
		// Clearing after the wait drops a possible second init answer, so later lua(0) calls see
		// only new answers.
		Cocos2dxLuaJavaBridge.CALLS.clear();
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms for up to 10 s. Idling the main looper each round lets posted UI work
		// and callbacks run on the test thread before the condition is checked.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
		}
		fail("timed out");
	}

	/** Waits for the next answer to Lua function id. */
	static String lua(int id) throws Exception {
		// A one-element array lets the lambda hand the payload out.
		final String[] got = new String[1];
		await(() -> {
			// Iteration and removal happen under the list's own lock, so answers added by other
			// threads cannot interleave with them.
			synchronized (Cocos2dxLuaJavaBridge.CALLS) {
				for (Iterator<String> it = Cocos2dxLuaJavaBridge.CALLS.iterator(); it.hasNext(); ) {
					String c = it.next();
					// The colon in the prefix keeps ids apart: for id 5, "5:x" matches but "50:x"
					// does not.
					if (c.startsWith(id + ":")) {
						it.remove();
						got[0] = c.substring((id + ":").length());
						return true;
					}
				}
				return false;
			}
		});
		return got[0];
	}

	/** The game id of a login answer of this type. */
	static String userId(String answer, int type) {
		// For an answer whose userId is '123' and whose userType is 1, userId(answer, 1) returns
		// "123"; any other shape or type fails the test with the answer as the message.
		Matcher m = LOGIN.matcher(answer);
		assertTrue(answer, m.matches());
		assertEquals(answer, String.valueOf(type), m.group(2));
		return m.group(1);
	}

	String guest() throws Exception {
		// A guest login is type 1 and answers on Lua id 5.
		utils.login(1, "", new LuaFunctor(5), null);
		return userId(lua(5), 1);
	}

	void recorder() throws Exception {
		// Rec and Rec.Two are registered as modules by class name, so both receive the events and
		// lifecycle calls recorded in Rec.EVENTS.
		utils.getModuleWithFullPackage(app.get().getApplication(), Rec.class.getName());
		utils.getModuleWithFullPackage(app.get().getApplication(), Rec.Two.class.getName());
	}

	@Test
	public void j1_startLoadsPluginsAndInitsSdk() throws Exception {
		started();
		assertTrue(utils.getPlatInstance() instanceof Tencent);
		assertTrue(utils.getModule("WebPay") instanceof WebPay);
		assertEquals("1", utils.getPlatformId());
		// The device id is 32 upper-case hex digits, and a fresh install has no account history.
		assertTrue(utils.getDeviceId().matches("[0-9A-F]{32}"));
		assertEquals("", utils.getAccountHistory());
	}

	@Test
	public void j2_guestLoginAndReinitWithoutGuid() throws Exception {
		started();
		String id = guest();
		// BindUserFromLua answers on the given id with a type-6 login of the same user id.
		utils.BindUserFromLua(5, 6);
		assertEquals(id, userId(lua(5), 6));

		utils.resetSdkServerUrl(OTHER);
		utils.setSdkInitCallback(new LuaFunctor(0));
		// Nothing listens on 18081 yet, so this init answers "failed".
		assertEquals("failed", lua(0));
		// a login before init, with the server away: the failed lookup still inits, and the login answers
		utils.login(1, "", new LuaFunctor(5), null);
		assertEquals("{errInit = 1}", lua(5));
		SdkServer other = new SdkServer(18081);
		other.start();
		try {
			// The recorders are registered here so that the device_init event, sent once the init
			// reaches the new server, shows up in Rec.EVENTS.
			recorder();
			utils.BindUserFromLua(5, 6);
			assertEquals("{errInit = 1}", lua(5));
			await(() -> Rec.EVENTS.contains("Rec:device_init"));
			// the login asked for before init goes on after it
			userId(lua(5), 6);
			utils.BindUserFromLua(5, 6);
			userId(lua(5), 6);
		} finally {
			other.stop();
		}
	}

	@Test
	public void j3_registerThenLogInWithPassword() throws Exception {
		started();
		// Creating an account answers with user type 4, and a password login to it answers with
		// type 3 for the same user id.
		utils.createAccount("alice", "pw 1", new LuaFunctor(3), null);
		String id = userId(lua(3), 4);
		utils.bindAccountLogin("alice", "pw 1", new LuaFunctor(3), null);
		assertEquals(id, userId(lua(3), 3));
	}

	@Test
	public void j4_bindGuestToAccount() throws Exception {
		started();
		String id = guest();
		utils.bindAccount("bob", "pw", new LuaFunctor(4));
		assertEquals("", lua(4));
		// Binding the guest to "bob" answers "" and turns the history into the guest's id joined
		// to "bob" by "#".
		assertEquals(id + "#bob", utils.getAccountHistory());
		utils.bindAccountLogin("bob", "pw", new LuaFunctor(4), null);
		assertEquals(id, userId(lua(4), 3));
	}

	@Test
	public void j5_accountHistory() throws Exception {
		started();
		String guestId = guest();
		utils.createAccount("carol", "pw", new LuaFunctor(3), null);
		String id = userId(lua(3), 4);
		// History entries are "id#account", newest first and joined by "@", and a guest shows
		// account "null"; with ids 7 and 5 this reads "7#carol@5#null".
		assertEquals(id + "#carol@" + guestId + "#null", utils.getAccountHistory());
		assertEquals(id, utils.GetGameID());
		utils.SetGameID(guestId);
		assertEquals(guestId, utils.GetGameID());
		// Removing the guest's id answers "" and leaves only the carol entry.
		utils.removeAccHistory(guestId, new LuaFunctor(6));
		assertEquals("", lua(6));
		assertEquals(id + "#carol", utils.getAccountHistory());

		// After the activity is destroyed and relaunched, both the history and the current game id
		// are still there.
		app.pause().stop().destroy();
		started();
		assertEquals(id + "#carol", utils.getAccountHistory());
		assertEquals(id, utils.GetGameID());

		SdkServer other = new SdkServer(18081);
		other.start();
		try {
			utils.resetSdkServerUrl(OTHER);
			utils.setSdkInitCallback(new LuaFunctor(0));
			// Init against the server on 18081 succeeds, and the history is then empty.
			assertEquals("", lua(0));
			assertEquals("", utils.getAccountHistory());
		} finally {
			other.stop();
		}
	}

	/** Both sign-ins reach the plug-in and back; the bridge then reads the plug-in's result under "". */
	@Test
	public void j6_tencentLoginStopsAtHiddenResultKey() throws Exception {
		started();
		// Installing a package under WXAPIFactory.WX_PACKAGE lets the WeiXin branch of the login
		// go ahead.
		PackageInfo wx = new PackageInfo();
		wx.packageName = WXAPIFactory.WX_PACKAGE;
		shadowOf(app.get().getPackageManager()).installPackage(wx);
		utils.setExtendData("Tencent_Login", "WeiXin");
		utils.loginFromLua(7, 8);
		// The first request sent is a SendAuth.Req asking for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.SENT.get(0)).scope);
		// Starting WXEntryActivity with an auth command and code feeds the sign-in result back
		// into the plug-in.
		Intent answer = new Intent(app.get(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.KEY_COMMAND, SendAuth.COMMAND).putExtra(WXAPIFactory.KEY_AUTH_CODE, "c0de");
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		assertEquals("{err='error json'}", lua(7));

		utils.setExtendData("Tencent_Login", "QQ");
		utils.loginFromLuaByXL(7, 8);
		// The QQ sign-in starts an activity for result; the test answers it with RESULT_OK and a
		// token response.
		Intent qq = shadowOf(app.get()).getNextStartedActivityForResult().intent;
		shadowOf(app.get()).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra(com.tencent.tauth.Tencent.KEY_RESPONSE,
				"{\"access_token\":\"T9\",\"expires_in\":\"7776000\",\"openid\":\"A1\"}"));
		// The QQ path answers with a JSON-quoted error, where the WeiXin path used the Lua-table
		// form.
		assertEquals("{\"err\":\"error json\"}", lua(7));
	}

	@Test
	public void j7_webPay() throws Exception {
		started();
		guest();
		// Both pay plug-ins are listed, and WebPay needs an order.
		assertEquals("PlatPay,WebPay", utils.getPayPlugins());
		assertTrue(utils.isNeedPayWithOrder("WebPay"));
		utils.showWebPay(ORDER, 9);
		Dialog d = payDialog();
		// The price "6" from ORDER is shown with two decimals.
		assertEquals("价格：6.00 元", ((TextView) d.findViewById(R.id.pay_price)).getText().toString());
		// Choosing Alipay answers "ok" on Lua id 9 and starts a page whose URL holds the orderid
		// O1 from the server, money 6.0 and warename Gold.
		d.findViewById(R.id.pay_alipay).performClick();
		assertEquals("ok", lua(9));
		Intent page = shadowOf(app.get()).getNextStartedActivity();
		loginActivity web = Robolectric.buildActivity(loginActivity.class, page).create().get();
		assertEquals(SERVER + "/pay/alipay?orderid=O1&paytype=alipay&money=6.0&warename=Gold",
				shadowOf((WebView) web.findViewById(plugin.exports.R.id.webView2)).getLastLoadedUrl());
	}

	/**
	 * Waits until any dialog has been shown, then returns the latest one.
	 */
	Dialog payDialog() throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void j8_platformDispatch() throws Exception {
		started();
		// On this platform only the exit view reports true; user center, game info, problem
		// reports, account change and return to login all report false.
		assertTrue(utils.showExitView(new LuaFunctor(10)));
		assertFalse(utils.showUserCenter());
		assertFalse(utils.submitGameInfo("level", "3"));
		assertFalse(utils.submitGameProblem("lag"));
		assertFalse(utils.changeAccount());
		assertFalse(utils.returnToLogin());
		utils.exitPlat();
		// the share method's name is a hidden "": the share check answers 0 and nothing is sent
		utils.checkPlatShare(10);
		assertEquals("0", lua(10));
		// Neither share call sends a request.
		utils.shareToWeiXin(0, "", "http://a", "t", "d", 10);
		utils.shareToWeiXin2(1, "", "http://a", "t", "d", 10);
		assertTrue(WXAPIFactory.SENT.isEmpty());
	}

	@Test
	public void j9_clipboardAndDevice() throws Exception {
		started();
		// Text set through setClipboard and styled text placed on the clipboard directly are both
		// read back as plain strings.
		utils.setClipboard("copy me");
		utils.getClipboard(11);
		assertEquals("copy me", lua(11));
		((ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", new SpannableString("styled")));
		utils.getClipboard(11);
		assertEquals("styled", lua(11));
		// Value 2 is fifteen digits beginning with 35; value 9 is empty.
		assertTrue(utils.GetDevValue(2).matches("35\\d{13}"));
		assertEquals("", utils.GetDevValue(9));
		assertFalse(utils.getOldDeviceAccount().isEmpty());
		assertEquals("1.0", utils.getVersionCode());
		utils.getPlatUserInfo(11);
		assertEquals("", lua(11));
		// The upper-cased package of the app's R class is still found, so the package lookup
		// ignores case.
		assertTrue(utils.isPackageExists("COM.SOLTETO.XLDDZ.DJYHF.BAIDU"));
		assertFalse(utils.isPackageExists("com.example.none"));
		utils.startOtherApp("com.example.other", "com.example.other.Main");
		assertEquals("com.example.other.Main", shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
		// A real temporary file gives installApk an existing path; the started intent has the apk
		// MIME type.
		File apk = File.createTempFile("game", ".apk");
		utils.installApk(apk.getPath());
		assertEquals("application/vnd.android.package-archive", shadowOf(app.get()).getNextStartedActivity().getType());
	}

	@Test
	public void j10_pluginEventsAndLifecycle() throws Exception {
		started();
		recorder();
		// The event reaches both plug-ins, and callMethod finds Two's public ping(int) by name, so
		// 3 gives "pong3".
		utils.logEvent("{\"event_type\":\"tap\"}");
		assertEquals("pong3", utils.callMethod("Two", "ping", 3));
		app.pause().stop().restart().resume().newIntent(new Intent("again"));
		Configuration land = new Configuration(app.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		app.configurationChange(land);
		app.pause().stop().destroy();
		// Rec hears events, restart, start, resume, newIntent and config before Two, while Two
		// hears pause, stop and destroy before Rec.
		assertEquals("[Rec:tap, Two:tap, Two:pause, Rec:pause, Two:stop, Rec:stop, Rec:restart, Two:restart, Rec:start, Two:start, "
				+ "Rec:resume, Two:resume, Rec:newIntent, Two:newIntent, Rec:config, Two:config, "
				+ "Two:pause, Rec:pause, Two:stop, Rec:stop, Two:destroy, Rec:destroy]", Rec.EVENTS.toString());
	}

	@Test
	public void errors_wrongPasswordUnknownGuidEmptyPayUrlUnknownPluginEmptyClipboard() throws Exception {
		started();
		// Nothing has been copied yet, so the clipboard answer is "".
		utils.getClipboard(11);
		assertEquals("", lua(11));
		// Unlike j7, no guest login comes before this call, and the answer is the strPayUrl error.
		utils.showWebPay(ORDER, 9);
		assertEquals("{err = [[strPayUrl is null]]}", lua(9));
		// An unknown plug-in id makes callMethod return null, and the XG token is "".
		assertNull(utils.callMethod("XGPush", "getToken"));
		assertEquals("", utils.getXGToken());

		utils.createAccount("dave", "right", new LuaFunctor(3), null);
		userId(lua(3), 4);
		// A wrong password and a second account under the same name each answer with their own
		// error on id 3.
		utils.bindAccountLogin("dave", "wrong", new LuaFunctor(3), null);
		assertEquals("{err=[[wrong account or password]]}", lua(3));
		utils.createAccount("dave", "other", new LuaFunctor(3), null);
		assertEquals("{err=[[account already exists]]}", lua(3));

		// no pay plug-in with that id: the message's start is a hidden ""
		utils.showPayView("Alipay", new JSONObject(ORDER), new LuaFunctor(9));
		assertEquals("Alipay]]}", lua(9));

		// a server that lost the device answers 2008: the order re-inits and goes on
		server.stop();
		server = new SdkServer(18080);
		server.start();
		utils.showWebPay(ORDER, 9);
		// With the fresh server, the WeChat-pay button still answers "ok" and starts a page whose
		// url extra ends in "/pay/wxpay?".
		payDialog().findViewById(R.id.pay_wxpay).performClick();
		assertEquals("ok", lua(9));
		assertTrue(shadowOf(app.get()).getNextStartedActivity().getStringExtra("url").endsWith("/pay/wxpay?"));
	}

	/** A plug-in that records the events and lifecycle calls it gets. */
	public static class Rec extends IPluginBase {
		/**
		 * One static list is shared by Rec and Two, so their entries interleave in call order; the
		 * synchronized wrapper keeps concurrent adds from corrupting it.
		 */
		static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Rec's factory takes no arguments, while Two's implements IClassLoaderEx and receives the
		 * Application.
		 */
		public static class ClassLoader implements IPluginBase.IClassLoader {
			@Override
			public IPluginBase newInstance() {
				return new Rec();
			}
		}

		public static class Two extends Rec {
			public static class ClassLoader implements IPluginBase.IClassLoaderEx {
				@Override
				public IPluginBase newInstance(Application app) {
					return new Two();
				}
			}

			public String ping(int n) {
				return "pong" + n;
			}
		}

		void add(String what) {
			// Entries read "pluginId:what", e.g. "Two:pause"; j10 shows the two plug-ins' ids are
			// "Rec" and "Two".
			EVENTS.add(getPluginId() + ":" + what);
		}

		public void onLogEvent(JSONObject event) {
			// optString gives "" when the event has no event_type.
			add(event.optString("event_type"));
		}

		@Override public void onStart(Activity act) { add("start"); }
		@Override public void onRestart(Activity act) { add("restart"); }
		@Override public void onResume(Activity act) { add("resume"); }
		@Override public void onPause(Activity act) { add("pause"); }
		@Override public void onStop(Activity act) { add("stop"); }
		@Override public void onDestroy(Activity act) { add("destroy"); }
		@Override public void onNewIntent(Activity act, Intent intent) { add("newIntent"); }
		@Override public void onConfigurationChanged(Configuration c) { add("config"); }
	}
}
