/*
 * Launches the app on a given card folder, waits for thumbnails, prints the title and each row,
 * and saves a PNG of the window.
 */
package com.sydenex.filemanager;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity with the SD card at the folder given as -Dsdcard=DIR (a path
 * ending in /mnt/sdcard, see README), prints the title and each row, and writes a picture of the
 * window to target/screen.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Without the sdcard property getProperty returns null and the File constructor throws.
		AppHost hHost = new AppHost(new File(System.getProperty("sdcard")));
		MainActivity hActivity = hHost.launch();
		Thread.sleep(1000); // AsyncImageLoader's threads, whose thumbnails the main looper sets
		shadowMainLooper().idle();
		System.out.println("title: " + hActivity.getTitle());
		for (String strRow : hHost.rows()) {
			System.out.println(strRow);
		}
		View hWindow = hActivity.getWindow().getDecorView();
		// Native graphics mode makes draw render real pixels into a bitmap the size of the
		// laid-out decor view.
		Bitmap hBitmap = Bitmap.createBitmap(hWindow.getWidth(), hWindow.getHeight(), Bitmap.Config.ARGB_8888);
		hWindow.draw(new Canvas(hBitmap));
		// PNG is lossless, so the quality 100 has no effect; the target folder must already exist,
		// and the stream is closed even if compress fails.
		try (FileOutputStream hOut = new FileOutputStream("target/screen.png")) {
			hBitmap.compress(Bitmap.CompressFormat.PNG, 100, hOut);
		}
		System.out.println("picture: target/screen.png");
	}
}
