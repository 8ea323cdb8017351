/*
 * Tests the first listing, folder navigation, the menu key and the line parser behind root
 * listings. setUp builds a small card and launches once, so every test starts at the card folder
 * with those files listed. The parser test calls UctFile directly on sample lines and needs no
 * screen.
 */
package com.sydenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start and browse, navigate and the menu, and the listing rules they rest on. */
public class BrowseTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		new File(sd, "beta").mkdir();
		new File(sd, "Alpha/inner").mkdirs();
		write(new File(sd, "b.txt"), "hello");
		// A fixed mode lets the row check below match rw-r----- exactly.
		Files.setPosixFilePermissions(new File(sd, "b.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
		new File(sd, "A.txt").createNewFile();
		new File(sd, ".hidden").createNewFile();
		// The files exist before launch, so the first listing already contains them.
		host.launch();
	}

	@Test
	public void startListsFoldersThenFilesWithInfo() throws Exception {
		assertEquals(sd.getPath(), host.activity.getTitle().toString());
		List<String> arrRows = host.rows();
		// Folders come before files and .hidden is left out, which gives four rows.
		assertEquals(4, arrRows.size());
		assertTrue(arrRows.get(0).startsWith("Alpha\t"));
		// A folder row shows its date and permissions but no size; a file row starts with its size
		// in bytes.
		assertTrue(arrRows.get(1).matches("beta\t\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d   rwx.*"));
		assertTrue(arrRows.get(2).startsWith("A.txt\t0 字节"));
		assertTrue(arrRows.get(3), arrRows.get(3).matches("b.txt\t5 字节   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d   rw-r-----"));
		assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.textViewNoFiles).getVisibility());

		host.tap(host.position("beta"));
		assertEquals(sd.getPath() + "/beta", host.activity.getTitle().toString());
		assertEquals(0, host.rows().size());
		// The empty-folder text becomes visible once the list is empty.
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.textViewNoFiles).getVisibility());

		fill(new File(sd, "beta"));
		// Back returns to the card, and the second tap relists beta, now with 1,500 rows.
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(host.position("beta"));
		assertEquals(1500, host.activity.getListView().getCount());
	}

	@Test
	public void navigateDownUpAndBetweenCardAndRoot() {
		host.tap(host.position("Alpha"));
		assertEquals(sd.getPath() + "/Alpha", host.activity.getTitle().toString());
		assertEquals(Arrays.asList("inner"), names());
		// Slot 1 goes up one folder. Back does the same, so from the card it reaches the card's
		// parent.
		host.toolbar(1);
		assertEquals(sd.getPath(), host.activity.getTitle().toString());
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(sd.getParent(), host.activity.getTitle().toString());

		// Slot 0 switches to /, and at / it switches back to the card.
		host.toolbar(0);
		assertEquals("/", host.activity.getTitle().toString());
		// The host machine's real root is listed, which holds tmp.
		assertTrue(names().contains("tmp"));
		// At / there is nothing above, so slot 1 shows the toast and the title stays.
		host.toolbar(1);
		TextView hToast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewToastInfo);
		assertEquals(host.activity.getString(R.string.info_rootdictionory), hToast.getText().toString());
		assertEquals("/", host.activity.getTitle().toString());

		host.toolbar(0);
		assertEquals(sd.getPath(), host.activity.getTitle().toString());
	}

	@Test
	public void menuKeyOpensGridMenuAndUndoResetsToolbar() {
		host.key(KeyEvent.KEYCODE_MENU);
		Dialog hMenu = ShadowDialog.getLatestDialog();
		assertTrue(hMenu.isShowing());
		GridView hGrid = (GridView) hMenu.findViewById(R.id.gridViewMenu);
		String strNames = "";
		for (int i = 0; i < hGrid.getAdapter().getCount(); i++) {
			strNames += ((Map<?, ?>) hGrid.getAdapter().getItem(i)).get("itemText");
		}
		assertEquals("设置新建书签搜索撤销退出", strNames);

		host.longPress(host.position("b.txt"), 3); // 复制
		// After copy, slot 3 shows paste. Undo in the menu then sets slot 3 back to select and
		// slot 4 to Bluetooth, and closes the menu.
		assertEquals(R.drawable.toolbar_paste, toolbarImage(3));
		host.key(KeyEvent.KEYCODE_MENU);
		hGrid.performItemClick(null, 4, 4); // 撤销
		assertEquals(R.drawable.toolbar_select, toolbarImage(3));
		assertEquals(R.drawable.toolbar_bluetooth, toolbarImage(4));
		assertFalse(hMenu.isShowing());
	}

	/** UctFile's constructor reads one line of the phone's "ls -a -l" by column. */
	@Test
	public void listingLinesAreParsedByColumn() throws Exception {
		// A directory line has no size, so the date follows the group. The name keeps its inner
		// space, and its leading dot makes it hidden.
		UctFile hDir = new UctFile("/", "drwxr-x--- root     system            2011-05-01 12:00 .my dir", false);
		assertTrue(hDir.isDirectory() && hDir.isHidden());
		assertEquals("/.my dir", hDir.getPath());
		assertEquals("2011-05-01 12:00", hDir.lastModified());
		assertEquals("rwxr-x---", hDir.getPermission());
		assertEquals("system", hDir.getGroup());

		// The two spaces inside the name come back as one.
		UctFile hFile = new UctFile("/data", "-rw-r--r-- app_1    sdcard_rw    1234 2011-05-01 12:00 a  b.txt", false);
		assertTrue(hFile.isFile() && !hFile.isHidden());
		assertEquals("a b.txt", hFile.getName());
		assertEquals(1234, hFile.length());
		assertEquals("/data/a b.txt", hFile.getPath());
		assertEquals("app_1", hFile.getUser());

		// A device line has "1,   3" in place of a size, and the date and name are still found.
		UctFile hDev = new UctFile("/dev", "crw-rw-rw- root     root       1,   3 2011-05-01 12:00 null", false);
		assertTrue(hDev.isCharDevice() && !hDev.isFile());
		assertEquals("null", hDev.getName());
		assertEquals("2011-05-01 12:00", hDev.lastModified());

		// A link whose target is an existing folder is a directory whose path is the target.
		// getLinkName joins the name and the target with spaces and an arrow.
		UctFile hToDir = new UctFile("/", "lrwxrwxrwx root     root              2011-05-01 12:00 sdcard -> " + sd.getPath(), false);
		assertTrue(hToDir.isLink() && hToDir.isDirectory());
		assertEquals(sd.getPath(), hToDir.getPath());
		assertEquals("sdcard   ->" + sd.getPath(), hToDir.getLinkName());

		UctFile hToFile = new UctFile("/", "lrwxrwxrwx root     root              2011-05-01 12:00 note -> " + sd + "/b.txt", false);
		assertTrue(hToFile.isLink() && hToFile.isFile());

		// A target that does not exist counts as a file, and so does a relative one; the relative
		// link keeps its own path.
		UctFile hToMissing = new UctFile("/", "lrwxrwxrwx root     root              2011-05-01 12:00 gone -> /no/such", false);
		assertTrue(hToMissing.isLink() && hToMissing.isFile());

		UctFile hRelative = new UctFile("/etc", "lrwxrwxrwx root     root              2011-05-01 12:00 rel -> ../x", false);
		assertTrue(hRelative.isFile());
		assertEquals("/etc/rel", hRelative.getPath());
	}

	private List<String> names() {
		List<String> arrNames = new java.util.ArrayList<String>();
		for (String strRow : host.rows()) {
			// Keeps only the name, the part before the tab.
			arrNames.add(strRow.substring(0, strRow.indexOf('\t')));
		}
		return arrNames;
	}
}
