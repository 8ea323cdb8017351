/*
 * Checks the pieces under the screens one at a time: size wording in FileAdapter, MIME choice in
 * FileOperation, df, mount and find handling in LinuxUtilityCmd, su operations in UctFile, and
 * FavoriteOperation's paired lists. The df and mount checks compare against real command output
 * read by run, so they depend on the machine's tools and their line order.
 */
package com.sydenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMimeTypeMap;

/** The rules that the screens rest on, part by part. */
public class RulesTest extends AppTestBase {

	@Test
	public void fileAdapterWordsSizes() {
		// Below 1024 the count stays in bytes; from 1024 it is divided by 1024 per unit and shown
		// with two decimals, so 1536 gives 1.50 KB.
		FileAdapter hAdapter = new FileAdapter(host.launch(), new ArrayList<String>(), new ArrayList<UctFile>());
		assertEquals("1023 字节", hAdapter.getFileFriendlySize(1023));
		assertEquals("1.00 KB", hAdapter.getFileFriendlySize(1024));
		assertEquals("1.50 KB", hAdapter.getFileFriendlySize(1536));
		assertEquals("5.00 MB", hAdapter.getFileFriendlySize(5 * 1024 * 1024));
		// The 2L keeps the product a long: 2 * 1024 * 1024 * 1024 is 2147483648, one past
		// Integer.MAX_VALUE.
		assertEquals("2.00 GB", hAdapter.getFileFriendlySize(2L * 1024 * 1024 * 1024));
		// The decimal form groups thousands with commas.
		assertEquals("1,234,567 字节", hAdapter.getFileDecimalSize(1234567));
	}

	/** The system map decides first; the code's table fills in, whatever the case of the name. */
	@Test
	public void mimeTypeComesFromSystemMapThenTable() {
		// Clearing the shadow map leaves only the log mapping, so the other five results must come
		// from FileOperation's own table.
		ShadowMimeTypeMap hMap = Shadow.extract(MimeTypeMap.getSingleton());
		hMap.clearMappings();
		hMap.addExtensionMimeTypeMapping("log", "text/x-log");
		MainActivity hActivity = host.launch();
		FileOperation hOperation = new FileOperation(hActivity);
		String[][] arrCases = {{"a.log", "text/x-log"}, {"B.JPG", "image/*"}, {"c.rmvb", "video/*"},
				{"d.umd", "text/plain"}, {"e.docx", "application/msword"}, {"f.apk", "application/vnd.android.package-archive"}};
		for (String[] arrCase : arrCases) {
			// Each open starts an activity whose intent type is checked, with the file name as the
			// assertion message.
			hOperation.openFileBySystem("/x/" + arrCase[0]);
			assertEquals(arrCase[0], arrCase[1], shadowOf(hActivity).getNextStartedActivityForResult().intent.getType());
		}
	}

	/** Each space figure is read from its own line of df, the root's writability from mount. */
	@Test
	public void linuxUtilityCmdReadsDfAndMountByLine() throws Exception {
		// Runs df in the test process; each of its first nine lines must match the pattern below.
		List<String> arrDf = run("df");
		// The phone's df order: dev, (vold), system, data, cache, tmp, pds, preinstall, sdcard.
		long[][] arrRead = {LinuxUtilityCmd.getDevSpaceInfo(), null, LinuxUtilityCmd.getSystemSpaceInfo(),
				LinuxUtilityCmd.getDataSpaceInfo(), LinuxUtilityCmd.getCacheSpaceInfo(), LinuxUtilityCmd.getTmpSpaceInfo(),
				LinuxUtilityCmd.getPdsSpaceInfo(), LinuxUtilityCmd.getPreinstallSpaceInfo(), LinuxUtilityCmd.getSDCardSpaceInfo()};
		for (int i = 0; i < arrRead.length; i++) {
			// Used and free space move while the tests write; a mount's total does not.
			Matcher hLine = Pattern.compile(": (\\d+)K total, \\d+K used, \\d+K available").matcher(arrDf.get(i));
			// Every line must parse, including the one with no getter to compare against.
			assertTrue(hLine.find());
			if (arrRead[i] != null) {
				// Only the total, element 0, is compared; each getter must return three numbers.
				assertEquals("df line " + i, Long.parseLong(hLine.group(1)), arrRead[i][0]);
				assertEquals(3, arrRead[i].length);
			}
		}
		// The expected value is whether the two characters from offset 16 of mount's first line
		// read rw.
		assertEquals(run("mount").get(0).substring(16, 18).equals("rw"), LinuxUtilityCmd.isRootfsWrite());
	}

	/** find gets the key as one quoted word through su, and only names below the folder match. */
	@Test
	public void findKeyResultQuotesTheKeyForSu() throws Exception {
		// Only sub/a b.txt matches the key as a whole name, so a b.txt.bak is left out.
		File hDir = tmp.newFolder("it's here");
		new File(hDir, "sub").mkdir();
		new File(hDir, "sub/a b.txt").createNewFile();
		new File(hDir, "c.txt").createNewFile();
		new File(hDir, "a b.txt.bak").createNewFile();
		List<String> arrFound = LinuxUtilityCmd.findKeyResult(hDir.getPath(), "a b.txt", true);
		assertEquals(Arrays.asList(hDir + "/sub/a b.txt"), arrFound);
		// With the pattern *.txt, sub/a b.txt and c.txt match and a b.txt.bak does not, giving 2.
		assertEquals(2, LinuxUtilityCmd.findKeyResult(hDir.getPath(), "*.txt", false).size());
	}

	/** In root mode every operation goes through su, with names quoted; failures keep stderr. */
	@Test
	public void uctFileOperatesThroughSuOnAwkwardNames() throws Exception {
		// An apostrophe, spaces and a $ in the names would each break an unquoted shell command.
		String strDir = tmp.getRoot() + "/it's a dir";
		UctFile hDir = new UctFile(strDir, true);
		assertFalse(hDir.exists());
		assertTrue(hDir.mkdir());
		assertTrue(hDir.exists());
		Files.write(Paths.get(strDir, "$x.txt"), "data".getBytes());
		assertEquals(1, hDir.listFiles().size());
		// A folder copy takes its contents, so $x.txt appears in the new folder.
		assertTrue(hDir.copyTo(strDir + " 2"));
		assertEquals("data", read(new File(strDir + " 2/$x.txt")));
		UctFile hFile = new UctFile(strDir + "/$x.txt", true);
		assertTrue(hFile.copyTo(strDir + "/copy's.txt"));
		assertTrue(hFile.renameTo(strDir + "/moved.txt"));
		assertTrue(new UctFile(strDir + "/copy's.txt", true).setPermission("600"));
		// After copy, rename and chmod, only the copy and the moved file remain.
		assertEquals(Arrays.asList("copy's.txt", "moved.txt"), sorted(new File(strDir).list()));
		// delete removes the folder together with its files.
		assertTrue(hDir.delete());
		assertFalse(new File(strDir).exists());

		// Without root, a missing path yields null from listFiles, a false copy and a non-empty
		// last error.
		UctFile hMissing = new UctFile(strDir + "/none", false);
		assertNull(hMissing.listFiles());
		assertNotNull(hMissing.getLastError());
		assertFalse(hMissing.copyTo(strDir + "/x"));
		assertTrue(hMissing.getLastError().length() > 0);
	}

	/** Paths and memos come back as two lists that pair up, newest first. */
	@Test
	public void favoritesPairPathsAndMemos() {
		// Adding /a twice stores two rows; the memo update changes both, and one delete removes
		// both.
		FavoriteOperation hFavorites = new FavoriteOperation(host.app);
		hFavorites.addSingleFavorite("/a", "first");
		hFavorites.addSingleFavorite("/b", "second");
		hFavorites.addSingleFavorite("/a", "again");
		hFavorites.updateSingleFavorite("/a", "renamed");
		assertEquals(Arrays.asList("/a", "/b", "/a"), hFavorites.getAllFavoriteByPath());
		assertEquals(Arrays.asList("renamed", "second", "renamed"), hFavorites.getAllFavoriteByMemo());
		hFavorites.deleteSingleFavorite("/a");
		assertEquals(Arrays.asList("/b"), hFavorites.getAllFavoriteByPath());
		assertEquals(Arrays.asList("second"), hFavorites.getAllFavoriteByMemo());
	}

	/**
	 * Reads standard output to its end before waitFor, so a long output cannot fill the pipe and
	 * stall the process; standard error is not read.
	 */
	private static List<String> run(String strCommand) throws Exception {
		Process hProcess = Runtime.getRuntime().exec(strCommand);
		List<String> arrLines = new ArrayList<String>();
		BufferedReader hReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
		for (String strLine; (strLine = hReader.readLine()) != null;) {
			arrLines.add(strLine);
		}
		hProcess.waitFor();
		return arrLines;
	}
}
