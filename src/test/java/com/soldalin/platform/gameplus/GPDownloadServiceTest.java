/*
 * Tests GPDownloadService through its binder interface against a local HttpServer on loopback. The
 * server counts requests per path, answers /missing with 404, and for /slow sends half the body
 * then waits on slowGate. Listener latches let the test thread wait for the first progress and for
 * completion. networkChange fakes connectivity and also broadcasts it, idling the main looper so
 * the service reacts. tearDown opens the gate before stopping the service and server, so no
 * handler thread is left blocked.
 */
package com.soldalin.platform.gameplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soldalin.platform.gameplus.download.DownloadTask;
import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.mode.AidlListener;
import com.soldalin.platform.gameplus.service.DownloadListener;
import com.soldalin.platform.gameplus.service.GPDownloadService;
import com.soldalin.platform.gameplus.service.IDownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GPDownloadServiceTest {
	/**
	 * Filled with 7s and a final 9 in setUp, so a file that is cut short or shifted does not
	 * compare equal.
	 */
	private static final byte[] BODY = new byte[100000];
	/**
	 * Requests per path; concurrent because the handlers run on the server's pool threads.
	 */
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	/**
	 * Counting down once releases every /slow response waiting on it.
	 */
	private final CountDownLatch slowGate = new CountDownLatch(1);
	private Context context;
	private HttpServer server;
	private ServiceController<GPDownloadService> controller;
	private IDownloadService service;

	/**
	 * Each latch opens on the first matching callback; endState stays -1 until completion and is
	 * volatile because the callback thread writes it and the test thread reads it.
	 */
	static class Listener extends DownloadListener.Stub {
		final CountDownLatch progress = new CountDownLatch(1);
		final CountDownLatch end = new CountDownLatch(1);
		volatile int endState = -1;

		@Override
		public void onProgress(GPDownloadItemInput item) {
			progress.countDown();
		}

		@Override
		public void onComplete(GPDownloadItemInput item) {
			// The state is stored before the countdown, so a thread that gets past the latch sees
			// it.
			endState = item.getState();
			end.countDown();
		}
	}

	@Before
	public void setUp() throws IOException {
		Arrays.fill(BODY, (byte) 7);
		BODY[BODY.length - 1] = 9;
		context = RuntimeEnvironment.getApplication();
		// Port 0 takes a free port, read back from getAddress when item builds URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool, so a /slow response blocked on the gate does not hold up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// Counted before answering, so 404s and requests that are cut off count too.
				hits.merge(path, 1, Integer::sum);
				if (path.equals("/missing")) {
					// A length of -1 sends headers with no body.
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				// The full length is declared, then the body goes out in two halves of 50000
				// bytes.
				ex.sendResponseHeaders(200, BODY.length);
				OutputStream out = ex.getResponseBody();
				out.write(BODY, 0, 50000);
				out.flush();
				if (path.equals("/slow")) {
					try {
						slowGate.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						return;
					}
				}
				out.write(BODY, 50000, BODY.length - 50000);
				out.close();
			}
		});
		server.start();
		// Wi-Fi up and mobile down before the service is created.
		setNetwork(true, false);
		controller = Robolectric.buildService(GPDownloadService.class).create();
		// Binds as a client would, so the tests call the service only through IDownloadService.
		service = IDownloadService.DownloadServiceStub.asInterface(
				controller.get().onBind(new Intent(GPDownloadService.SERVICE_ACTION)));
	}

	@After
	public void tearDown() {
		// The gate opens first so a blocked /slow handler can finish before the service and server
		// shut down.
		slowGate.countDown();
		controller.destroy();
		server.stop(0);
	}

	private void setNetwork(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are state, type, subtype 0, available, and connected only when that network is
		// on.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(mobile
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
	}

	private void networkChange(boolean wifi, boolean mobile) {
		setNetwork(wifi, mobile);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The path is the task key, so equal paths give one key; "/game" saves to gp/game.apk under
	 * the cache dir.
	 */
	private GPDownloadItemInput item(String path, int flags) {
		GPDownloadItemInput item = new GPDownloadItemInput();
		item.setTaskKey(path);
		item.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		item.setSavePath(new File(context.getCacheDir(), "gp" + path + ".apk").getPath());
		item.setFlags(flags);
		return item;
	}

	private Listener add(GPDownloadItemInput item, String name) throws Exception {
		Listener listener = new Listener();
		service.addDownload(item, new AidlListener(name, listener));
		return listener;
	}

	private static void awaitEnd(Listener listener) throws InterruptedException {
		// Fails with a message if completion does not arrive within ten seconds.
		assertTrue("download ended", listener.end.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Zero for a path never requested.
	 */
	private int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	@Test
	public void boundClientDownloadsFileToSavePath() throws Exception {
		// a device without a mobile radio
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Broadcast and idle so the service sees a device with no mobile network info at all.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		GPDownloadItemInput item = item("/game", 0);
		Listener listener = add(item, "client");
		awaitEnd(listener);
		assertEquals(0, listener.progress.getCount());
		assertEquals(GPDownloadItemInput.STATUS_FINISHED, listener.endState);
		assertArrayEquals(BODY, Files.readAllBytes(new File(item.getSavePath()).toPath()));
		// The item passed in reads 100 afterwards, so the service updates that same object.
		assertEquals(100, item.getProgress());
	}

	@Test
	public void sameTaskKeyJoinsOneTask() throws Exception {
		Listener first = add(item("/slow", 0), "a");
		// Added while the first /slow request is still blocked; one request serves both listeners.
		Listener second = add(item("/slow", 0), "b");
		slowGate.countDown();
		awaitEnd(first);
		awaitEnd(second);
		assertEquals(1, hits("/slow"));
	}

	@Test
	public void mobileNetworkRunsOnlyAllowedTasksUntilWifi() throws Exception {
		// On mobile only, just the task flagged FLAG_MOBILE_ALLOWED runs; /a waits unrequested
		// until Wi-Fi comes.
		setNetwork(false, true);
		Listener wifiOnly = add(item("/a", 0), "a");
		Listener mobileOk = add(item("/b", DownloadTask.FLAG_MOBILE_ALLOWED), "b");
		awaitEnd(mobileOk);
		assertEquals(0, hits("/a"));
		networkChange(true, false);
		awaitEnd(wifiOnly);
		assertEquals(1, hits("/a"));
		assertEquals(1, hits("/b"));
	}

	@Test
	public void noNetworkPausesAndNetworkBackDownloadsAgain() throws Exception {
		GPDownloadItemInput item = item("/slow", 0);
		Listener listener = add(item, "a");
		// Waits for the first half so the download is under way when the network drops.
		assertTrue(listener.progress.await(10, TimeUnit.SECONDS));
		networkChange(false, false);
		assertEquals(GPDownloadItemInput.STATUS_PAUSED, item.getState());
		// Opened so the next request completes; two hits show the download started over with a new
		// request, and the file is still whole.
		slowGate.countDown();
		networkChange(true, false);
		awaitEnd(listener);
		assertEquals(GPDownloadItemInput.STATUS_FINISHED, listener.endState);
		assertEquals(2, hits("/slow"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(item.getSavePath()).toPath()));
	}

	@Test
	public void failedDownloadEndsAndLeavesTheQueue() throws Exception {
		GPDownloadItemInput item = item("/missing", 0);
		Listener listener = add(item, "a");
		awaitEnd(listener);
		assertEquals(GPDownloadItemInput.STATUS_FAILED, listener.endState);
		// A failed download leaves no file at its save path.
		assertFalse(new File(item.getSavePath()).exists());
		// a task still queued would start again on this change
		networkChange(true, false);
		awaitEnd(add(item("/game", 0), "b"));
		// A later task completes while /missing still has one hit, so the failed task was not run
		// again.
		assertEquals(1, hits("/missing"));
	}
}
