package com.alnora.washere.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Loads thumbnails from their http(s) URL: the image is downloaded to a temporary file in the
 * app's cache directory, then decoded sampled down to the image size.
 */
public class ThumbnailLoader extends ResizedImageLoader {
	private final File downloadDir;

	public ThumbnailLoader(Context context, int imageSize) {
		super(context, imageSize);
		downloadDir = context.getCacheDir();
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		File file = null;
		try {
			// Each call gets its own temporary name, so parallel loads do not share a file.
			file = File.createTempFile("thumbnail", null, downloadDir);
			HttpURLConnection connection = (HttpURLConnection) new URL(
					String.valueOf(data)).openConnection();
			try {
				FileUtils.copyInputStreamToFile(connection.getInputStream(), file);
			} finally {
				// The connection is closed even when the copy fails.
				connection.disconnect();
			}
			FileInputStream stream = new FileInputStream(file);
			try {
				// Decoding from the descriptor lets the file be read twice, once for the size and
				// once for the pixels.
				return decodeSampledBitmapFromDescriptor(stream.getFD(), imageWidth,
						imageHeight, getImageCache());
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A bad URL, a network error or a file error all give null.
			return null;
		} finally {
			if (file != null) {
				// The temporary file is deleted on success and on failure.
				file.delete();
			}
		}
	}
}
