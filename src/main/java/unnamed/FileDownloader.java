/*
 * Fetches the content at an address either as a string or into a file under external storage.
 * downloadAsync runs downloadFile on a new thread and wraps the listener in MainThreadListener,
 * which posts every callback to the Handler of the thread that called downloadAsync. downloadFile
 * itself calls its listener on whatever thread runs it, and every failure, from a bad address to a
 * broken stream, ends in onFailure rather than an exception.
 */
package unnamed;

import android.os.Environment;
import android.os.Handler;

import com.renvevan.stock.App;
import com.renvevan.stock.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

	/**
	 * The text at the address, or null when it can't be fetched.
	 */
	public static String fetchText(String urlString) {
		String result = null;
		InputStream is = null;
		OutputStream out = null;

		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.connect();

			byte[] buffer = new byte[1024];

			try {
				is = conn.getInputStream();
				out = new ByteArrayOutputStream();

				int len = 0;

				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}

				// toString decodes the collected bytes with the platform default charset.
				result = out.toString();
			} catch (IOException e) {

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}

				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {

		}

		return result;
	}

	public static void downloadAsync(final String url,
			final FileDownloader.DownloadListener listener) {
		// new Handler() binds to the calling thread's Looper, so downloadAsync must be called from
		// a thread that has one, normally the main thread.
		final FileDownloader.DownloadListener mainListener = new MainThreadListener(
				listener);

		new Thread() {
			@Override
			public void run() {
				FileDownloader.downloadFile(url, mainListener);
			}
		}.start();
	}

	public static void downloadFile(String urlString,
			FileDownloader.DownloadListener listener) {
		InputStream is = null;
		FileOutputStream out = null;
		// The file name is everything after the last slash, so a string ending in "/files/app.apk"
		// saves as "app.apk".
		String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
		String cachepath = App.getInstance().getString(R.string.cache_path);
		String filepath = Environment.getExternalStorageDirectory() + cachepath
				+ filename;
		File file = new File(filepath);

		// An older copy with the same name is removed, and missing parent folders are created,
		// before the stream opens.
		if (file.exists()) {
			file.delete();
		}

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.connect();

			int contentLength = conn.getContentLength();
			byte[] buffer = new byte[1024];

			try {
				is = conn.getInputStream();
				out = new FileOutputStream(file);

				int readLength = 0;
				int len = 0;

				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					readLength += len;
					// A response without a length (-1) reports no progress.
					if (contentLength > 0) {
						// The 100L makes the product a long: at 30,000,000 of 60,000,000 bytes it
						// gives 50 instead of overflowing int.
						listener.onProgress((int) (readLength * 100L / contentLength));
					}
				}

				// Fires only after the stream reaches end of input, passing the absolute path of
				// the written file.
				listener.onSuccess(file.getAbsolutePath());
			} catch (IOException e) {
				listener.onFailure();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}

				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			// Covers a malformed address or a failed connect, which happen before the inner try.
			listener.onFailure();
		}
	}

	public static interface DownloadListener {
		public abstract void onProgress(int progress);

		public abstract void onSuccess(String path);

		public abstract void onFailure();
	}

	static class MainThreadListener implements FileDownloader.DownloadListener {
		private FileDownloader.DownloadListener delegate;
		private Handler handler;

		public MainThreadListener(FileDownloader.DownloadListener delegate) {
			this.delegate = delegate;
			this.handler = new Handler();
		}

		@Override
		public void onFailure() {
			// A null delegate turns every callback into a no-op.
			if (this.delegate != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						MainThreadListener.this.delegate.onFailure();
					}
				});
			}
		}

		@Override
		public void onProgress(final int progress) {
			if (this.delegate != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						MainThreadListener.this.delegate.onProgress(progress);
					}
				});
			}
		}

		@Override
		public void onSuccess(final String path) {
			if (this.delegate != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						MainThreadListener.this.delegate.onSuccess(path);
					}
				});
			}
		}
	}

}
