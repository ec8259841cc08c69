/*
 * Static helpers that write, close and delete files, hash text and cut a file name from a URL, all
 * logging under one tag. Write and close failures are logged, not thrown.
 */
package com.cyrilia.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	private static final String TAG = "FileUtils";

	public static void saveTextToFile(String path, String text) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			try {
				writer.write(text);
			} finally {
				// The finally closes the writer even when write throws, and a failing close lands
				// in the same catch.
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + path, e);
		}
	}

	/** Closes a stream that may be null, logging a failure to close. */
	public static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			Log.w(TAG, "Cannot close the stream", e);
		}
	}

	/**
	 * Children go before their directory, since a directory can be removed only once it is empty;
	 * listFiles gives null for a plain file, which ends the recursion.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null)
			for (File child : children)
				DeleteRecursive(child);
		fileOrDirectory.delete();
	}

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return StringUtils.bin2Hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getUrlFilename(String url) {
		// With no slash, lastIndexOf gives -1, so the whole string comes back; "a/b/c.jpg" gives
		// "c.jpg".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
