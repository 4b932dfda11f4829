/*
 * Tests the SMS billing helper and the pay-center container activity under Robolectric. Before
 * each test, setUp resets the static recorders (Lua calls and releases, the billing counter, the
 * pay controller's paid flag and the log) and creates a Cocos2dxActivity with an XLSMS_SDKHelper
 * bound to it. bill() calls doBilling and returns the activity intent it started, and launch()
 * turns such an intent into a running XLContainerActivity. find(), dialog() and back() let tests
 * press buttons by their text. Results reach the game either as Lua answers read by lua() or, for
 * payCenter(), as JSON strings collected in answers.
 */
package org.cocos2dx.xlsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalin.platform.single.XLPlatform;
import com.soldalin.platform.single.control.ViewType;
import com.soldalin.platform.single.core.SdkManager;
import com.soldalin.platform.single.item.GamePropsInfo;
import com.soldalin.platform.single.item.XLDataBuilder;
import com.soldalin.platform.single.ui.XLContainerActivity;
import com.soldalin.platform.single.view.BaseView;
import com.soldalin.platform.single.view.LoadingDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.DKSingle_SDK;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
	private static final String PAY = "确认支付", CONTINUE = "继续购买", RETURN = "返回游戏";
	private Cocos2dxActivity game;
	/**
	 * Strings the pay center hands to its callback, in arrival order.
	 */
	private final List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() {
		Cocos2dxLuaJavaBridge.CALLS.clear();
		Cocos2dxLuaJavaBridge.RELEASED.clear();
		DKSingle_SDK.BILLINGS.set(0);
		// While unpaid, a finished pay answers Lua with 1001; statusCodesMapToGameCodes sets the
		// flag to true to get 1000.
		SdkManager.getInstance().getPayController().setPaid(false);
		ShadowLog.reset();
		game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		// The instance is not kept; tests reach the helper through its static methods and
		// getInstance.
		new XLSMS_SDKHelper(game);
	}

	private Intent bill(String paymethod, String mdo) {
		// Bills price "6" for order "order1" with Lua id 7; answers arrive as "code,6,order1".
		XLSMS_SDKHelper.doBilling(game, "6", "order1", "金币", "c1", paymethod, "0", mdo, 7);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Opens the pay center as the SDK does, answers recorded in {@link #answers}. */
	private XLContainerActivity payCenter() {
		XLPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("c1", "6", "金币", "o2"),
				null, answers::add);
		return launch(shadowOf(game).getNextStartedActivity());
	}

	private static XLContainerActivity launch(Intent intent) {
		return Robolectric.buildActivity(XLContainerActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; returns null when
	 * there is none, and callers that click the result would then throw.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so assertNull(dialog()) checks that the latest dialog
		// was closed.
		return d != null && d.isShowing() ? d : null;
	}

	private static void clickInDialog(String text) {
		find(dialog().getWindow().getDecorView(), text).performClick();
	}

	private static boolean back(XLContainerActivity pc) {
		// Sends only the key-down event and returns whether the activity handled it.
		return pc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for the GL thread's answer to Lua function id. */
	private String lua(int id) throws InterruptedException {
		// Polls up to 500 times 10 ms, about 5 s. Unlike BridgeTest.lua, it does not idle the main
		// looper, so only answers posted from other threads or by an earlier idle are seen.
		for (int i = 0; i < 500; i++) {
			synchronized (Cocos2dxLuaJavaBridge.CALLS) {
				for (String call : Cocos2dxLuaJavaBridge.CALLS) {
					if (call.startsWith(id + ":")) {
						// Removing inside the for-each is fine here because the method returns
						// before the iterator advances again.
						Cocos2dxLuaJavaBridge.CALLS.remove(call);
						return call.substring(call.indexOf(':') + 1);
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no Lua call " + id);
	}

	private static Intent viewIntent(XLContainerActivity pc, ViewType type) {
		// Copies the pay center's own intent with a different sdk_view_id, so openView or launch
		// get another view type with the same props.
		return new Intent(pc.getIntent()).putExtra("sdk_view_id", type.getId());
	}

	@Test
	public void initSdkReportsFunctionCode() {
		XLSMS_SDKHelper.getInstance(game).initSDK();
		boolean seen = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameMainActivity")) {
			// The init writes a JSON object with the init function code under the GameMainActivity
			// log tag.
			seen |= item.msg.equals("{\"function_code\":" + XLPlatform.FUNCTION_INIT + "}");
		}
		assertTrue(seen);
	}

	@Test
	public void billingOpensPayCenterAndHandsUnpaidResultToLua() throws Exception {
		String mdo = "{\"PropsId\":\"p1\",\"price\":\"6\",\"Code\":\"c\",\"Dest\":\"1065\"}";
		// Each row is paymethod, mdo, expected thirdPay, whether an sdk_data bundle exists and
		// whether it holds mdo data. With "0" thirdPay is "qpfangshua" and there is no bundle;
		// with "1" there is always a bundle, but it holds mdo only for well-formed JSON; with "2"
		// thirdPay is "onlysms" and the bundle holds no mdo.
		Object[][] cases = {{"0", mdo, "qpfangshua", false, false}, {"1", mdo, null, true, true},
				{"1", "", null, true, false}, {"1", "{bad", null, true, false}, {"2", null, "onlysms", true, false}};
		Intent intent = null;
		for (Object[] c : cases) {
			intent = bill((String) c[0], (String) c[1]);
			assertEquals(XLContainerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(ViewType.VT_PayMainBaseView.getId(), intent.getIntExtra("sdk_view_id", 0));
			GamePropsInfo props = (GamePropsInfo) intent.getSerializableExtra("props");
			assertEquals(c[2], props.getThirdPay());
			assertEquals("6", props.getPrice());
			Bundle data = intent.getBundleExtra("sdk_data");
			assertEquals(c[3], data != null);
			assertEquals(c[4], data != null && data.getSerializable(XLDataBuilder.KEY_CM_MDO_DATA) != null);
		}
		XLContainerActivity pc = launch(bill("1", mdo));
		// The item label combines the product name and the price 6.
		assertNotNull(find(pc.getContainerLayout(), "金币  ￥6"));
		find(pc.getContainerLayout(), PAY).performClick();
		// The pay click first shows a LoadingDialog; idling the main looper completes the pay,
		// closes the dialog and finishes the activity.
		assertTrue(dialog() instanceof LoadingDialog);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pc.isFinishing());
		assertNull(dialog());
		// One billing was made, Lua id 7 got the unpaid code 1001, and callback 7 was released.
		assertEquals(1, DKSingle_SDK.BILLINGS.get());
		assertEquals("1001,6,order1", lua(7));
		assertTrue(Cocos2dxLuaJavaBridge.RELEASED.contains(7));
	}

	@Test
	public void statusCodesMapToGameCodes() throws Exception {
		SdkManager.getInstance().getPayController().setPaid(true);
		XLContainerActivity pc = launch(bill("2", null));
		find(pc.getContainerLayout(), PAY).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1000,6,order1", lua(7));
		// Pairs of status code and game code: 3012 and 3014 become 1005, while 3013, 7002 and the
		// unlisted 4242 become 1001.
		int[][] map = {{3012, 1005}, {3014, 1005}, {3013, 1001}, {7002, 1001}, {4242, 1001}};
		for (int[] m : map) {
			XLSMS_SDKHelper.RechargeCallback.onResponse("{\"function_status_code\":" + m[0] + "}");
			assertTrue(lua(7).startsWith(m[1] + ","));
		}
		assertEquals(3, DKSingle_SDK.BILLINGS.get());
	}

	@Test
	public void payCenterBackKeyAsksThenReturnToGameEndsOrder() {
		XLContainerActivity pc = payCenter();
		// Back on the base view is handled by opening a confirm dialog, whose first button is the
		// return button.
		assertTrue(back(pc));
		ViewGroup buttons = (ViewGroup) find(dialog().getWindow().getDecorView(), RETURN).getParent();
		assertEquals(RETURN, ((TextView) buttons.getChildAt(0)).getText());
		// Continuing closes the dialog and keeps the activity; returning finishes it and hands
		// 7001 to the callback.
		clickInDialog(CONTINUE);
		assertNull(dialog());
		assertFalse(pc.isFinishing());
		back(pc);
		clickInDialog(RETURN);
		assertTrue(pc.isFinishing());
		assertEquals("[{\"function_status_code\":7001}]", answers.toString());
	}

	@Test
	public void otherPayViewEndsWith7002() {
		XLContainerActivity pc = payCenter();
		// Opening the other pay view finishes the pay center at once with status 7002.
		pc.openView(ViewType.VT_PayMainOtherView, viewIntent(pc, ViewType.VT_PayMainOtherView));
		assertTrue(pc.isFinishing());
		assertEquals("[{\"function_status_code\":7002}]", answers.toString());
	}

	@Test
	public void backStepsBackThroughStackedViews() {
		XLContainerActivity pc = payCenter();
		RelativeLayout container = pc.getContainerLayout();
		View base = container.getChildAt(0);
		pc.openView(ViewType.VT_PayMainSMSView, viewIntent(pc, ViewType.VT_PayMainSMSView));
		// The SMS view is half width, so the container is set to half the display width; back
		// removes it, restores the base view and sets the same params object back to MATCH_PARENT
		// without any dialog.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
		assertEquals(pc.getWindowManager().getDefaultDisplay().getWidth() / 2, lp.width);
		assertTrue(back(pc));
		assertEquals(base, container.getChildAt(0));
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, lp.width);
		assertNull(dialog());
		// a view that takes the back key itself
		pc.showView(null, new BaseView() {
			public View getView() { return new View(pc); }
			public void setData(Object data) { }
			public ViewType getViewType() { return ViewType.VT_PayMainSMSView; }
			public boolean isHalfWidth() { return false; }
			public boolean consumesBackPress() { return true; }
		});
		// A view whose consumesBackPress is true takes the back key, so no dialog appears and the
		// callback gets nothing.
		assertTrue(back(pc));
		assertNull(dialog());
		assertTrue(answers.isEmpty());
		// opened with another view id: no view, and back just closes it
		XLContainerActivity other = launch(viewIntent(pc, ViewType.VT_PayMainSMSView));
		// An activity opened with a view id other than the pay main view has no view to step back
		// through; after the key-down and key-up pair it is finishing.
		back(other);
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
