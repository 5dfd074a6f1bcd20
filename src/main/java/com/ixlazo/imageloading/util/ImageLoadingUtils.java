package com.ixlazo.imageloading.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Where the images of a URL are cached: one file under the cache directory, in folders named after
 * the URL's host and path.
 */
public class ImageLoadingUtils {

	/**
	 * The host and the path's parts of the URL, in order; the last one names the file.
	 */
	public static List<String> getSegments(String url) {
		int scheme = url.indexOf("://");
		List<String> segments = new ArrayList<String>();
		for (String part : url.substring(scheme < 0 ? 0 : scheme + 3).split("/")) {
			if (part.length() > 0) {
				segments.add(part);
			}
		}
		return segments;
	}

	/**
	 * The folder of the file: every segment but the last, under the cache directory.
	 */
	public static File getFolderStructure(File cacheDir, List<String> segments) {
		File folder = cacheDir;
		for (String segment : segments.subList(0, segments.size() - 1)) {
			folder = new File(folder, segment);
		}
		return folder;
	}

	public static String getFileLocation(File cacheDir, String url) {
		List<String> segments = getSegments(url);
		return new File(getFolderStructure(cacheDir, segments), segments.get(segments.size() - 1)).getPath();
	}

	/**
	 * Copies a download into its cache file through a side file that takes the cached name only
	 * once it is whole, so a failed download leaves no truncated file to count as a cache hit.
	 * Copying stops when read returns 0 or less; both streams are closed even if it throws.
	 */
	public static void save(InputStream in, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(part);
		byte[] buf = new byte[1024];
		try {
			for (int len; (len = in.read(buf)) > 0;) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
		part.renameTo(file);
	}

	/**
	 * Bytes of all the files in the cache directory.
	 */
	public static long getCacheSize(Context context) {
		return size(context.getCacheDir());
	}

	/**
	 * Deletes the cached files older than maxAgeMs; 0 deletes them all.
	 */
	public static void clearCache(Context context, long maxAgeMs) {
		clear(context.getCacheDir(), System.currentTimeMillis() - maxAgeMs);
	}

	private static long size(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += size(child);
		}
		return size;
	}

	private static void clear(File folder, long before) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			clear(child, before);
			if (child.lastModified() <= before) {
				child.delete();
			}
		}
	}
}
