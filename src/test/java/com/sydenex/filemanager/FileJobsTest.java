/*
 * Tests what a tap or a long-press item does to a single file or folder. That covers opening by
 * type, the font preview and its root-only setup, the properties and permissions dialogs, and
 * sending. It also covers the thumbnails AsyncImageLoader puts in place of type icons. setUp
 * writes a small card before each test launches, so sizes and counts can be checked exactly.
 */
package com.sydenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowToast;

/** Open, properties, permissions, send and thumbnails. */
public class FileJobsTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		write(new File(sd, "note.txt"), "hello");
		// A fixed mode gives known checkboxes in the permission test, where rw-r----- reads as
		// 110100000.
		Files.setPosixFilePermissions(new File(sd, "note.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
		write(new File(sd, "font.ttf"), "not really a font");
		write(new File(sd, "data.xyz"), "?");
		// box holds one.txt (3 bytes) and in/two.txt (4 bytes), with folders in and in/deeper,
		// which the folder properties check adds up.
		new File(sd, "box/in/deeper").mkdirs();
		write(new File(sd, "box/one.txt"), "123");
		write(new File(sd, "box/in/two.txt"), "4567");
	}

	/** The host's MIME map is emptied, as a 2011 phone's knew no .ttf: the code's table decides. */
	@Test
	public void openFileByTypeOrPreviewFontOrToast() {
		((ShadowMimeTypeMap) Shadow.extract(MimeTypeMap.getSingleton())).clearMappings();
		host.launch();
		host.tap(host.position("note.txt"));
		// A file with a known type is opened through ACTION_VIEW, with its file URI and the type
		// from the app's table.
		Intent hView = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, hView.getAction());
		assertEquals("text/plain", hView.getType());
		assertEquals(Uri.parse("file://" + sd + "/note.txt"), hView.getData());

		host.tap(host.position("font.ttf"));
		AlertDialog hPreview = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.title_font_preview), shadowOf(hPreview).getTitle().toString());
		// Without root the preview has no setup button.
		assertEquals(View.GONE, hPreview.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// An extension with no known type ends in a toast.
		host.tap(host.position("data.xyz"));
		assertEquals("没有合适的程序打开此文件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rootModeOffersFontSetup() throws Exception {
		((ShadowMimeTypeMap) Shadow.extract(MimeTypeMap.getSingleton())).clearMappings();
		host.setting("rootExploreKey", true);
		host.launch();
		host.tap(host.position("font.ttf"));
		AlertDialog hPreview = ShadowAlertDialog.getLatestAlertDialog();
		// In root mode the preview's negative button offers setup, which asks before replacing a
		// system font.
		assertEquals(host.activity.getString(R.string.btn_text_setup), hPreview.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		AppHost.button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("是否替换系统字体:\nDroidSans.ttf?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppHost.button(AlertDialog.BUTTON_POSITIVE);
		// This machine has no /system/ to copy into, and the mount stand-in refuses the remount.
		assertEquals("安装失败！", ShadowToast.getTextOfLatestToast());

		try (RandomAccessFile hFont = new RandomAccessFile(new File(sd, "font.ttf"), "rw")) {
			// Grown to 1 MiB, the same file is offered as the fallback font instead, so the target
			// name depends on the file's size.
			hFont.setLength(1024 * 1024);
		}
		host.tap(host.position("font.ttf"));
		AppHost.button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("是否替换系统字体:\nDroidSansFallback.ttf?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void propertiesOfAFileAndAFolder() {
		host.launch();
		// Item 4 of the long-press menu shows properties.
		host.longPress(host.position("note.txt"), 4);
		AlertDialog hDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("note.txt", text(hDialog, R.id.tvFAFileName));
		assertEquals("文件", text(hDialog, R.id.tvFAFileType));
		assertEquals(sd.getPath(), text(hDialog, R.id.tvFAFileLocation));
		assertEquals("5 字节 (5 字节)", text(hDialog, R.id.tvFAFileSize));
		assertTrue(text(hDialog, R.id.tvFAModifyDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The file was made by the test's own process, so its owner is the user running the tests.
		assertEquals(System.getProperty("user.name"), text(hDialog, R.id.tvFAUser));
		assertTrue(text(hDialog, R.id.tvFAGroup).length() > 0);
		// A file's dialog has no contents row; only a folder's has one.
		assertEquals(null, hDialog.findViewById(R.id.tableRowContain));

		host.longPress(host.position("box"), 4);
		hDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文件夹", text(hDialog, R.id.tvFAFileType));
		// Contents are counted through all levels. one.txt and in/two.txt make 2 files, in and
		// in/deeper make 2 folders, and 3 + 4 bytes give 7.
		assertEquals("2个文件，2个文件夹", text(hDialog, R.id.tvFAFileContain));
		assertEquals("7 字节 (7 字节)", text(hDialog, R.id.tvFAFileSize));
	}

	@Test
	public void permissionsFollowTheModeAndRootSetsThem() throws Exception {
		host.launch();
		host.longPress(host.position("note.txt"), 5);
		AlertDialog hDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 5 shows permissions. Without root the boxes reflect rw-r----- and the dialog only
		// closes.
		assertEquals("110100000", checks(hDialog));
		assertEquals(host.activity.getString(R.string.btn_text_close), hDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, hDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		host.controller.pause().stop().destroy();
		host.setting("rootExploreKey", true);
		host.launch();
		host.longPress(host.position("note.txt"), 5);
		hDialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) hDialog.findViewById(R.id.cbFPGroupRead)).setChecked(true);
		((CheckBox) hDialog.findViewById(R.id.cbFPGroupWrite)).setChecked(false);
		((CheckBox) hDialog.findViewById(R.id.cbFPOtherExec)).setChecked(true);
		// In root mode group read is already on, group write is turned off and other exec on, so
		// the positive button applies rw-r----x to the file on disk.
		AppHost.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("rw-r----x", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(sd.getPath(), "note.txt"))));
	}

	@Test
	public void sendOffersAChooserWithTheFile() {
		((ShadowMimeTypeMap) Shadow.extract(MimeTypeMap.getSingleton())).addExtensionMimeTypeMapping("txt", "text/plain");
		host.launch();
		// Item 7 sends the file through a chooser that wraps ACTION_SEND.
		host.longPress(host.position("note.txt"), 7);
		Intent hChooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, hChooser.getAction());
		Intent hSend = hChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, hSend.getAction());
		// The type comes from the MIME map, which has txt mapped above.
		assertEquals("text/plain", hSend.getType());
		assertEquals(Uri.parse("file://" + sd + "/note.txt"), hSend.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Native graphics, as in the start: the loader decodes the real image file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thumbnailsReplaceTheIconsOfImagesAndApks() throws Exception {
		File hPics = new File(sd, "pics");
		hPics.mkdir();
		BufferedImage hImage = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		Graphics hPen = hImage.getGraphics();
		hPen.setColor(java.awt.Color.RED);
		hPen.fillRect(0, 0, 96, 64);
		ImageIO.write(hImage, "jpg", new File(hPics, "pic.jpg"));
		// The build's packaged resources archive serves as an .apk whose icon is R.drawable.icon.
		Files.copy(Paths.get("target/resources.ap_"), Paths.get(hPics.getPath(), "app.apk"));
		host.launch();
		host.tap(host.position("pics"));
		// sd now points at pics, so the paths below name files there.
		sd = hPics;
		ListView hList = host.activity.getListView();
		Bitmap hPicture = loaded(hList, sd + "/pic.jpg", R.drawable.photo);
		// The 96 x 64 picture is sampled by 96 / 48 = 2 into 48 x 32.
		assertEquals(48, hPicture.getWidth());
		assertEquals(32, hPicture.getHeight());
		int nPixel = hPicture.getPixel(24, 16);
		// The center pixel stays red within the changes that JPEG compression makes.
		assertTrue(Color.red(nPixel) > 240 && Color.green(nPixel) < 16 && Color.blue(nPixel) < 16);
		assertTrue(loaded(hList, sd + "/app.apk", R.drawable.apk).sameAs(bitmap(host.activity.getResources().getDrawable(R.drawable.icon))));

		View hRow = hList.getAdapter().getView(host.position("pic.jpg"), null, hList);
		// A second getView for the row gets the cached drawable at once, so its bitmap is the very
		// object loaded before.
		assertSame(hPicture, bitmap(((ImageView) hRow.findViewById(R.id.imageViewChilds)).getDrawable()));
	}

	/** Waits until the row's icon is no longer the type icon nPlaceholder that getView set first. */
	private static Bitmap loaded(ListView hList, String strPath, int nPlaceholder) throws InterruptedException {
		Bitmap hPlaceholder = bitmap(hList.getResources().getDrawable(nPlaceholder));
		// Polls for up to about ten seconds, idling so the posted callback can swap the icon.
		for (int i = 0; i < 1000; i++) {
			// The row's ImageView is tagged with the file path, which is how it is found here.
			Bitmap hIcon = bitmap(((ImageView) hList.findViewWithTag(strPath)).getDrawable());
			if (!hIcon.sameAs(hPlaceholder)) {
				return hIcon;
			}
			Thread.sleep(10);
			shadowMainLooper().idle();
		}
		throw new AssertionError("no thumbnail for " + strPath);
	}

	private static Bitmap bitmap(Drawable hDrawable) {
		return ((BitmapDrawable) hDrawable).getBitmap();
	}

	private static String text(AlertDialog hDialog, int nId) {
		return ((TextView) hDialog.findViewById(nId)).getText().toString();
	}

	private static String checks(AlertDialog hDialog) {
		int[] arrIds = {R.id.cbFPUserRead, R.id.cbFPUserWrite, R.id.cbFPUserExec, R.id.cbFPGroupRead,
				R.id.cbFPGroupWrite, R.id.cbFPGroupExec, R.id.cbFPOtherRead, R.id.cbFPOtherWrite, R.id.cbFPOtherExec};
		String strChecks = "";
		for (int nId : arrIds) {
			strChecks += ((CheckBox) hDialog.findViewById(nId)).isChecked() ? "1" : "0";
		}
		return strChecks;
	}
}
