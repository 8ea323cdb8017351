/*
 * Base for the app tests. The TemporaryFolder rule gives each test a fresh folder. makeSDCard
 * builds an AppHost on its mnt/sdcard child before any subclass @Before runs, since JUnit runs a
 * superclass's @Before methods first. The static helpers write and read files and build large
 * folders.
 */
package com.sydenex.filemanager;

import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets its own SD card folder, .../mnt/sdcard, and a host for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	AppHost host;
	File sd;

	@Before
	public void makeSDCard() {
		host = new AppHost(new File(tmp.getRoot(), "mnt/sdcard"));
		sd = host.sdcard;
	}

	/** The drawable that toolbar slot nSlot shows. */
	int toolbarImage(int nSlot) {
		GridView hToolbar = (GridView) host.activity.findViewById(R.id.gridViewToolBar);
		// Each toolbar item is a map whose imageItem entry holds a drawable resource id.
		return (Integer) ((Map<?, ?>) hToolbar.getAdapter().getItem(nSlot)).get("imageItem");
	}

	static void write(File hFile, String strText) throws Exception {
		Files.write(hFile.toPath(), strText.getBytes());
	}

	/** 1,500 empty files in hFolder: a listing or search of it is more than a pipe holds. */
	static void fill(File hFolder) throws Exception {
		for (int i = 0; i < 1500; i++) {
			new File(hFolder, "many" + i + ".txt").createNewFile();
		}
	}

	static String read(File hFile) throws Exception {
		// Bytes are decoded with the platform's default charset, the same one write encodes with.
		return new String(Files.readAllBytes(hFile.toPath()));
	}

	static List<String> sorted(String[] arrNames) {
		// The names are copied into a new list, so sorting leaves the given array untouched.
		List<String> arrList = new ArrayList<String>(Arrays.asList(arrNames));
		Collections.sort(arrList);
		return arrList;
	}
}
