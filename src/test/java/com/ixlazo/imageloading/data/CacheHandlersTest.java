/*
 * Runs BitmapHandler and PrefetchHandler in turn against a fake connection for the same URL. The
 * first download throws partway, and the second delivers all 5000 bytes. The cached file must then
 * equal IMAGE byte for byte. Each handler gets its own URL so that one handler's file can't pass
 * the other's check.
 */
package com.ixlazo.imageloading.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

import android.content.Context;

import com.ixlazo.imageloading.util.ImageLoadingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image caches on disk: an image that fails to arrive whole is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHandlersTest {

	private static final byte[] IMAGE = new byte[5000];

	/** A download of IMAGE, or one whose connection drops after its first kilobytes. */
	private static URLConnection download(URL url, final boolean drops) {
		return new URLConnection(url) {
			@Override
			public void connect() {
			}

			@Override
			public InputStream getInputStream() {
				return new InputStream() {
					private int read;

					@Override
					public int read() throws IOException {
						// Throws on the 2001st read, after 2000 bytes have been handed out, so the
						// handler sees a partial image before the failure.
						if (drops && read == 2000) {
							throw new IOException("connection reset");
						}
						// Returning -1 at IMAGE.length ends the stream after exactly 5000 bytes.
						return read < IMAGE.length ? IMAGE[read++] : -1;
					}
				};
			}
		};
	}

	@Test
	public void aDownloadThatBrokeOffIsFetchedAgain() throws Exception {
		Arrays.fill(IMAGE, (byte) 7);
		Context app = RuntimeEnvironment.getApplication();
		ContentHandler[] handlers = { new BitmapHandler(app), new PrefetchHandler(app) };
		for (int i = 0; i < handlers.length; i++) {
			URL url = new URL("http://localhost/img/p01/photo" + i + ".png");
			try {
				handlers[i].getContent(download(url, true));
				fail("the download did not break off");
			} catch (IOException dropped) {
				// as a reset connection does
			}
			handlers[i].getContent(download(url, false));
			// The file at getFileLocation for this URL must hold the whole image, so the broken
			// download was not kept as the cached copy.
			assertArrayEquals(IMAGE, Files.readAllBytes(new File(ImageLoadingUtils.getFileLocation(app.getCacheDir(), url.toExternalForm())).toPath()));
		}
	}
}
