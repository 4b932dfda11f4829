package com.soldalin.platform.gameplus.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.soldalin.platform.gameplus.manager.GamePlusManager;
import com.soldalin.platform.gameplus.mode.AidlListener;
import com.soldalin.platform.gameplus.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads one item's downloadUrl to its savePath on a thread of its own, telling its listeners the
 * progress and the end; when done it leaves the download service's map (on the main thread), and a
 * finished download goes to the game box.
 */
public class DownloadTask implements Runnable {
	/** Bit of the item's flags: the download may run on a mobile network. */
	public static final int FLAG_MOBILE_ALLOWED = 1;
	private static final String TAG = "DownloadTask";

	/**
	 * The download service's map, keyed by task key. This class changes it only on the main
	 * thread.
	 */
	private final TreeMap<String, DownloadTask> maps;
	private final Context context;
	private final GPDownloadItemInput item;
	private final CopyOnWriteArrayList<AidlListener> listeners = new CopyOnWriteArrayList<AidlListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The thread downloading now; null while paused or done. */
	private Thread worker;

	public DownloadTask(TreeMap<String, DownloadTask> maps, GPDownloadItemInput item, Context context) {
		this.maps = maps;
		this.context = context;
		this.item = item;
	}

	public void addListener(AidlListener listener) {
		listeners.addIfAbsent(listener);
	}

	public boolean isMobileAllowed() {
		return (item.getFlags() & FLAG_MOBILE_ALLOWED) != 0;
	}

	public synchronized void start() {
		// A running task is not started twice. After a pause, start opens a new connection and
		// writes from byte zero.
		if (worker != null) {
			return;
		}
		item.setState(GPDownloadItemInput.STATUS_DOWNLOADING);
		// The worker field is the ownership token: each later step compares it with the current
		// thread.
		worker = new Thread(this, "gp-download-" + item.getTaskKey());
		worker.start();
	}

	/** Stops the transfer; a later start downloads the file again. */
	public synchronized void pause() {
		if (worker != null) {
			// The thread is not interrupted. It stops at its next check, which may wait up to 15 s
			// on a read.
			worker = null;
			item.setState(GPDownloadItemInput.STATUS_PAUSED);
		}
	}

	public void release() {
		pause();
		listeners.clear();
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();
			// 15 s to connect and 15 s between reads. A timeout ends the task as failed.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length, and progress then stays
			// unset until the end.
			long total = conn.getContentLength();
			item.setTotalBytes(total);
			File file = new File(item.getSavePath());
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out;
			long done = 0;
			// The file is opened (and so truncated) only while this thread still owns the task. A
			// paused thread therefore never clears a newer thread's file.
			synchronized (this) {
				if (worker != Thread.currentThread()) {
					return;
				}
				out = new FileOutputStream(file);
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					// a paused (or restarted) task's old thread stops without writing
					synchronized (this) {
						if (worker != Thread.currentThread()) {
							return;
						}
						out.write(buf, 0, n);
					}
					done += n;
					item.setDownloadedBytes(done);
					// For example, 3,000,000 of 12,000,000 bytes gives 25. done * 100 is a long,
					// so large files do not overflow.
					if (total > 0) {
						item.setProgress((int) (done * 100 / total));
					}
					// Listeners hear of every chunk of up to 8 KB.
					tellListeners(false);
				}
			} finally {
				out.close();
			}
			// the server may send no length: the bytes that came are the whole file
			item.setTotalBytes(done);
			item.setProgress(100);
			end(GPDownloadItemInput.STATUS_FINISHED);
		} catch (Exception e) {
			LogUtil.e(TAG, "download " + item.getDownloadUrl() + " failed: " + e);
			end(GPDownloadItemInput.STATUS_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only the owning thread may end the task. A paused or replaced thread returns without
	 * changing state or telling anyone.
	 */
	private void end(final int state) {
		synchronized (this) {
			if (worker != Thread.currentThread()) {
				return;
			}
			worker = null;
			item.setState(state);
		}
		// Listeners are told from this thread, possibly before the posted map removal and game box
		// hand-off run.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				maps.remove(item.getTaskKey());
				if (state == GPDownloadItemInput.STATUS_FINISHED) {
					GamePlusManager.getInstance().onDownloadFinished(context, item);
				}
			}
		});
		tellListeners(true);
	}

	private void tellListeners(boolean end) {
		// The copy-on-write list lets listeners be added or cleared during this loop. A remote
		// listener that fails is logged and skipped, not removed.
		for (AidlListener listener : listeners) {
			try {
				if (end) {
					listener.getListener().onComplete(item);
				} else {
					listener.getListener().onProgress(item);
				}
			} catch (RemoteException e) {
				LogUtil.e(TAG, "listener " + listener.getName() + ": " + e);
			}
		}
	}
}
