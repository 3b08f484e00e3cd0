/*
 * Two decoding paths share samplesize. DisplayImage downloads a url on a new thread, decodes it to
 * the size given at construction, caches the bitmap by url and hands it to the view on the main
 * thread. The file methods decode a local file with a fixed target. Every decode runs twice: the
 * first pass reads only the dimensions, which pick a power-of-two sample size for the second pass
 * that decodes pixels.
 */
package com.welnero.equipment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.welnero.bagpick.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures decoded down to a size: from the service in the background (cached per url),
 * or from a file on the phone.
 */
public class ImageLoader {

	private Context context;
	private int width;
	private int height;
	/**
	 * Synchronized because download threads put into it while the main thread reads; entries are
	 * only ever added.
	 */
	private Map<String, Bitmap> imgcache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
	 * them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** Only keeps its arguments: callers build it before their activity has a context. */
	public ImageLoader(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	/**
	 * Shows the cached picture at once, else the placeholder while a thread downloads it. The url
	 * is kept as the view's tag, so a reused view only takes the picture of its latest url.
	 */
	public void DisplayImage(final String url, ImageView imageView) {
		// Tagged before the cache lookup, so any older download for this view sees a different url
		// and drops its picture.
		imageView.setTag(url);
		Bitmap bm = imgcache.get(url);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		imageView.setImageResource(R.drawable.no_image);
		final ImageView iv = imageView;
		final ImgCallBack callback = new ImgCallBack() {
			public void resultImgCall(ImageView v, Bitmap b) {
				if (url.equals(v.getTag())) {
					v.setImageBitmap(b);
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second limits for connecting and for each read; on timeout the catch
					// logs and the placeholder stays.
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					InputStream is = con.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int length;
					// The whole body is buffered because the two decode passes each need to read
					// the data from the start.
					while ((length = is.read(buffer)) != -1) {
						bos.write(buffer, 0, length);
					}
					is.close();
					con.disconnect();
					byte[] data = bos.toByteArray();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This bounds-only pass fills outWidth and outHeight without allocating
					// pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					opts.inSampleSize = samplesize(opts, width, height);
					opts.inJustDecodeBounds = false;
					final Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					// Undecodable data yields null; nothing is cached and the view keeps the
					// placeholder.
					if (b == null) {
						return;
					}
					// Cached before the post, so a later DisplayImage for the same url is served
					// from memory.
					imgcache.put(url, b);
					handler.post(new Runnable() {
						public void run() {
							callback.resultImgCall(iv, b);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", "图片下载失败: " + url + " " + e);
				}
			}
		}.start();
	}

	/** A photo file decoded down for the thumbnail grid and the full view. */
	public static Bitmap getBitmapfromsd(String path) {
		// Unlike DisplayImage, this is neither cached nor threaded, and each call reads the file
		// twice.
		return decodefile(path, 480, 480);
	}

	/** A photo file decoded down to an upload size (longest side at most 1280). */
	public Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decodefile(path, opts);
		int size = 1;
		// Doubles the divisor until the longest side fits; e.g. 4000 by 3000 stops at size 4,
		// giving 1000 by 750.
		while (Math.max(opts.outWidth, opts.outHeight) / size > 1280) {
			size *= 2;
		}
		opts.inSampleSize = size;
		opts.inJustDecodeBounds = false;
		return decodefile(path, opts);
	}

	private static Bitmap decodefile(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decodefile(path, opts);
		opts.inSampleSize = samplesize(opts, w, h);
		opts.inJustDecodeBounds = false;
		return decodefile(path, opts);
	}

	/** Like BitmapFactory.decodeFile (null when the file can't be read), through a plain stream. */
	private static Bitmap decodefile(String path, BitmapFactory.Options opts) {
		// A fresh stream per pass, since each decode consumes the one it reads.
		try (InputStream is = new BufferedInputStream(new FileInputStream(path))) {
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (IOException e) {
			Log.e("ImageLoader", "图片读取失败: " + path + " " + e);
			return null;
		}
	}

	/** The largest power of two that keeps both sides at least w by h. */
	private static int samplesize(BitmapFactory.Options opts, int w, int h) {
		int size = 1;
		// Example with 480 by 480: 4000 by 3000 goes to 2 (2000, 1500), then 4 (1000, 750). It
		// stops there, because 4000/8 and 3000/8 give 500 and 375, so the decode is 1000 by 750.
		// Bounds of 0 keep size 1.
		while (opts.outWidth / (size * 2) >= w && opts.outHeight / (size * 2) >= h) {
			size *= 2;
		}
		return size;
	}
}
