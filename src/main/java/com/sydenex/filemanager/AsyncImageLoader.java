/*
 * Produces list thumbnails on a background thread. loadDrawable answers from a path-keyed cache
 * when it can. Otherwise it starts a thread that picks loadApkIcon or loadImageSample by type and
 * posts the result back to the main thread. The cache is written only inside that posted Runnable,
 * so a caller gets a thumbnail either as the return value of a later call or through its
 * ImageCallback. setMainAct must run before the first load, because both loaders and the post use
 * the activity.
 */
package com.sydenex.filemanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Loads list thumbnails off the main thread: type 1 is the icon of an .apk file, type 2 an image
 * file scaled down to icon size. Loaded drawables are kept by path and handed back at once on the
 * next call.
 */
class AsyncImageLoader {

	private static final int ICON_SIZE = 48; // 缩略图边长(像素)

	private MainActivity m_hMainAct;
	/**
	 * Holds only successful loads. A path whose load gave null is never stored, so a later call
	 * for it tries again.
	 */
	private HashMap<String, Drawable> m_mapImageCache = new HashMap<String, Drawable>();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String strFilePath);
	}

	public AsyncImageLoader() {
	}

	public void setMainAct(MainActivity hMainAct) {
		m_hMainAct = hMainAct;
	}

	// 已加载过的返回缓存，否则返回 null，在后台线程加载完成后于主线程回调
	public Drawable loadDrawable(final int nType, final String strFilePath, final ImageCallback imageCallback) {
		// A path is cached only after its posted Runnable has run, so calls made while a load is
		// still running each start their own thread.
		if (m_mapImageCache.containsKey(strFilePath)) {
			return m_mapImageCache.get(strFilePath);
		}
		new Thread() {
			public void run() {
				// Any type other than 1 is decoded as an image.
				final Drawable hDrawable = (nType == 1) ? loadApkIcon(strFilePath) : loadImageSample(strFilePath);
				// On failure nothing is posted: no callback runs and the row keeps whatever icon
				// it already had.
				if (hDrawable == null)
					return;
				m_hMainAct.runOnUiThread(new Runnable() {
					public void run() {
						m_mapImageCache.put(strFilePath, hDrawable);
						imageCallback.imageLoaded(hDrawable, strFilePath);
					}
				});
			}
		}.start();
		return null;
	}

	// 读取apk文件中的程序图标
	private Drawable loadApkIcon(String strFilePath) {
		PackageManager hPM = m_hMainAct.getPackageManager();
		PackageInfo hPackageInfo = hPM.getPackageArchiveInfo(strFilePath, PackageManager.GET_ACTIVITIES);
		if (hPackageInfo == null || hPackageInfo.applicationInfo == null)
			return null;
		ApplicationInfo hAppInfo = hPackageInfo.applicationInfo;
		// Pointing both source paths at the archive makes loadIcon read the icon from the .apk
		// file itself rather than from an installed package.
		hAppInfo.sourceDir = strFilePath;
		hAppInfo.publicSourceDir = strFilePath;
		return hAppInfo.loadIcon(hPM);
	}

	// 按比例缩小解码图片
	private Drawable loadImageSample(String strFilePath) {
		BitmapFactory.Options hOptions = new BitmapFactory.Options();
		hOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight. A file that is not a readable image leaves them non-positive, and the next
		// check turns that into null.
		BitmapFactory.decodeFile(strFilePath, hOptions);
		int nSide = Math.max(hOptions.outWidth, hOptions.outHeight);
		if (nSide <= 0)
			return null;
		hOptions.inJustDecodeBounds = false;
		// The longer side divided by ICON_SIZE gives the sample step, never below 1. A 96 x 64
		// picture gives 96 / 48 = 2 and decodes to 48 x 32. A 40-pixel picture gives 0, which is
		// raised to 1, so it stays full size.
		hOptions.inSampleSize = Math.max(1, nSide / ICON_SIZE);
		Bitmap hBitmap = BitmapFactory.decodeFile(strFilePath, hOptions);
		if (hBitmap == null)
			return null;
		return new BitmapDrawable(m_hMainAct.getResources(), hBitmap);
	}
}
