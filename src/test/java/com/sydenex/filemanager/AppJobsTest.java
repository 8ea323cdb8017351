/*
 * Exercises bookmarks, search, settings, root mode, remount and Bluetooth through AppHost. Each
 * test launches the app on the card laid out in setUp and acts through the toolbar, long-press
 * menus and dialogs. It then checks titles, rows, toasts and the intents the activity started.
 * Searches run off the main thread, so those tests poll the title or the suggestions provider,
 * sleeping and idling until the result shows up or about five seconds pass.
 */
package com.sydenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.GridView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks, search, settings, root mode, remount and Bluetooth. */
public class AppJobsTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// The card holds folders docs, docs/old and music. docs holds a.txt and c.log, docs/old
		// holds b.txt, and an empty .hidden sits at the top.
		new File(sd, "docs/old").mkdirs();
		new File(sd, "music").mkdir();
		write(new File(sd, "docs/a.txt"), "a");
		write(new File(sd, "docs/old/b.txt"), "b");
		write(new File(sd, "docs/c.log"), "c");
		new File(sd, ".hidden").createNewFile();
	}

	@Test
	public void bookmarksAreAddedListedOpenedEditedAndDeleted() {
		host.launch();
		// Item 6 of a row's long-press menu adds the folder as a bookmark and asks for a memo.
		host.longPress(host.position("docs"), 6);
		AppHost.enter("my docs", AlertDialog.BUTTON_POSITIVE);
		assertEquals(host.activity.getString(R.string.info_favorite_add_done), ShadowToast.getTextOfLatestToast());
		host.longPress(host.position("music"), 6);
		AppHost.enter("", AlertDialog.BUTTON_POSITIVE); // an empty memo: the path stands in

		host.toolbar(5); // 书签
		// The title counts the bookmarks. Each row shows the memo, or the path when the memo is
		// empty, followed by the path.
		assertEquals("书签（共2个）", host.activity.getTitle().toString());
		assertEquals(Arrays.asList(sd + "/music\t" + sd + "/music", "my docs\t" + sd + "/docs"), host.rows());

		host.longPress(1, 0); // 编辑书签
		AppHost.enter("papers", AlertDialog.BUTTON_POSITIVE);
		assertEquals("papers\t" + sd + "/docs", host.rows().get(1));
		host.longPress(1, 0);
		AppHost.enter("", AlertDialog.BUTTON_POSITIVE);
		// Clearing the memo again makes the row show the path in its place.
		assertEquals(sd + "/docs\t" + sd + "/docs", host.rows().get(1));
		host.longPress(0, 1); // 删除书签
		assertEquals(Arrays.asList(sd + "/docs\t" + sd + "/docs"), host.rows());

		// Tapping a bookmark opens its folder. There the folder old is listed first, then a.txt
		// and c.log, so c.log sits at position 2.
		host.tap(0);
		assertEquals(sd + "/docs", host.activity.getTitle().toString());
		assertEquals(2, host.position("c.log"));
	}

	@Test
	public void bookmarksOpenAtLaunchWhenSet() {
		// The bookmark is stored before launch, so with the setting on, the first screen is the
		// bookmark list.
		new FavoriteOperation(host.app).addSingleFavorite(sd + "/music", "songs");
		host.setting("showFavoriteDefault", true);
		host.launch();
		assertEquals("书签（共1个）", host.activity.getTitle().toString());
	}

	@Test
	public void searchFindsFilesBelowTheFolderAndSavesTheQuery() throws Exception {
		// The 1,500 files in docs/old plus a.txt and b.txt make up the 1,502 matches expected
		// below.
		fill(new File(sd, "docs/old"));
		host.launch();
		host.tap(host.position("docs"));
		// newIntent delivers the search to the running activity while docs is open.
		host.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "*.txt"));
		for (int i = 0; i < 500 && !host.activity.getTitle().toString().startsWith("搜索结果"); i++) {
			Thread.sleep(10);
			shadowMainLooper().idle();
		}
		assertEquals("搜索结果（共1502个）", host.activity.getTitle().toString());
		assertTrue(host.rows().contains("a.txt\t" + sd + "/docs"));
		assertTrue(host.rows().contains("b.txt\t" + sd + "/docs/old"));

		String strSaved = null;
		// The query is saved in the background, so the suggestions provider is polled until its
		// first row appears.
		for (int i = 0; i < 500 && strSaved == null; i++) {
			Thread.sleep(10);
			Cursor hCursor = host.app.getContentResolver().query(Uri.parse("content://searchprovider/suggestions"), null, null, null, null);
			strSaved = hCursor.moveToFirst() ? hCursor.getString(hCursor.getColumnIndex("query")) : null;
			hCursor.close();
		}
		assertEquals("*.txt", strSaved);

		// Slot 1 leaves the search results for the folder that was searched, whose three rows are
		// old, a.txt and c.log.
		host.toolbar(1);
		assertEquals(sd + "/docs", host.activity.getTitle().toString());
		assertEquals(3, host.rows().size());

		// A search that starts the app runs in the card's folder once the screen is built.
		Intent hSearch = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "c.log");
		MainActivity hStarted = Robolectric.buildActivity(MainActivity.class, hSearch).setup().get();
		for (int i = 0; i < 500 && !hStarted.getTitle().toString().startsWith("搜索结果"); i++) {
			Thread.sleep(10);
			shadowMainLooper().idle();
		}
		assertEquals("搜索结果（共1个）", hStarted.getTitle().toString());
	}

	@Test
	public void settingsScreenStoresCheckboxesAndOffersAboutAndMail() {
		host.launch();
		// The menu key opens the grid menu dialog. Its item 0 starts SettingsActivity for a
		// result, and that intent builds the settings screen.
		host.key(android.view.KeyEvent.KEYCODE_MENU);
		GridView hMenu = (GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gridViewMenu);
		hMenu.performItemClick(null, 0, 0); // 设置
		Intent hIntent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		SettingsActivity hSettings = Robolectric.buildActivity(SettingsActivity.class, hIntent).setup().get();
		PreferenceScreen hScreen = hSettings.getPreferenceScreen();
		assertEquals(8, hScreen.getPreferenceCount());
		String strKeys = "";
		// The first six preferences are the checkboxes, in this order; items 6 and 7 follow.
		for (int i = 0; i < 6; i++) {
			assertTrue(hScreen.getPreference(i) instanceof CheckBoxPreference);
			strKeys += hScreen.getPreference(i).getKey() + " ";
		}
		assertEquals("showHiddenFileKey rootExploreKey showImageFileSample showFastScroll showToolbarText showFavoriteDefault ", strKeys);

		assertEquals(-1, host.position(".hidden"));
		click(hScreen, 0); // showHiddenFileKey
		// Handing result code 1 back makes MainActivity relist the folder with hidden files shown,
		// and .hidden now follows the two folders at position 2.
		shadowOf(host.activity).receiveResult(hIntent, 1, null);
		assertEquals(2, host.position(".hidden"));

		click(hScreen, 6); // about
		assertEquals(hSettings.getString(R.string.dlg_lluct_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(hScreen, 7); // contactEmail
		Intent hChooser = shadowOf(hSettings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, hChooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) hChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		hSettings.finish();
		// Finishing leaves result code 1, the code MainActivity acted on above.
		assertEquals(1, shadowOf(hSettings).getResultCode());
	}

	@Test
	public void rootModeListsThroughSu() throws Exception {
		host.setting("rootExploreKey", true);
		host.launch();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("已经获得最高权限！"));
		assertTrue(host.activity.getRootExploreStat());
		// Only docs and music are listed; .hidden stays out because showing hidden files is off.
		assertEquals(2, host.rows().size());
		// The folder is deleted after the listing, so its row is stale and the tap gives the
		// link-folder error toast instead of opening it.
		new File(sd, "music").delete();
		host.tap(host.position("music"));
		assertEquals(host.activity.getString(R.string.info_linkfolder_error), ShadowToast.getTextOfLatestToast());
		fill(new File(sd, "docs"));
		host.toolbar(2); // 新建 "docs": its find through su lists 1,503 paths
		AppHost.enter("docs", AlertDialog.BUTTON_POSITIVE);
		// Creating a folder that exists gives a toast and leaves it alone. Opening docs then lists
		// old, a.txt, c.log and the 1,500 new files.
		assertEquals(host.activity.getString(R.string.info_folder_exist), ShadowToast.getTextOfLatestToast());
		host.tap(host.position("docs"));
		assertEquals(1503, host.activity.getListView().getCount());
	}

	@Test
	public void remountTogglesTheSlotInRootModeOnly() {
		host.launch();
		// At / slot 5 is the remount toggle instead of bookmarks.
		host.toolbar(0); // 根目录
		host.toolbar(5);
		host.toolbar(5);
		// Without root the toggle only gives a toast, and the slot keeps the read-only image.
		assertEquals("权限不足，请先开启ROOT！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.toolbar_file_r, toolbarImage(5));

		// The first activity is torn down before a second launch picks up the root setting.
		host.controller.pause().stop().destroy();
		host.setting("rootExploreKey", true);
		host.launch();
		host.toolbar(0);
		// The starting image follows the host's mount state, so only the flip and the flip back
		// are checked.
		int nFirst = toolbarImage(5);
		host.toolbar(5);
		assertEquals(nFirst == R.drawable.toolbar_file_r ? R.drawable.toolbar_file_rw : R.drawable.toolbar_file_r, toolbarImage(5));
		host.toolbar(5);
		assertEquals(nFirst, toolbarImage(5));
	}

	@Test
	public void bluetoothAsksToEnableThenOffersDiscoverable() {
		host.launch();
		host.toolbar(4);
		// With Bluetooth off, slot 4 asks to enable it, and an OK result then leads straight to a
		// discoverable request.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
		shadowOf(host.activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
		assertDiscoverableRequested();

		// With the adapter already on, slot 4 shows a dialog instead, and its positive button
		// makes the same request.
		BluetoothAdapter.getDefaultAdapter().enable();
		host.toolbar(4);
		AlertDialog hDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.btn_text_close), hDialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals(host.activity.getString(R.string.btn_text_cancel), hDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		AppHost.button(AlertDialog.BUTTON_POSITIVE);
		assertDiscoverableRequested();
	}

	@Test
	public void bluetoothMissingGivesToast() {
		org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		host.launch();
		host.toolbar(4);
		assertEquals(host.activity.getString(R.string.info_bluetooth_nosupport), ShadowToast.getTextOfLatestToast());
	}

	private void assertDiscoverableRequested() {
		Intent hIntent = shadowOf(host.activity).getNextStartedActivity();
		assertNotNull(hIntent);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, hIntent.getAction());
		// Discoverability is requested for 300 seconds.
		assertEquals(300, hIntent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}

	private static void click(PreferenceScreen hScreen, int nPosition) {
		// Calls PreferenceScreen's own item handler with the position, as a tap on that row would.
		hScreen.onItemClick(null, null, nPosition, nPosition);
		shadowMainLooper().idle();
	}
}
