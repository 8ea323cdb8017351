/*
 * Drives MainActivity under Robolectric as a user and the phone would. The constructor points
 * external storage at a temporary folder, and launch builds the service and then the activity. The
 * remaining methods tap, press keys and fill dialogs, and each ends by idling the main looper so
 * posted UI work has run before a test reads rows(). Background file operations finish only when a
 * test calls runService or runCommand, which wait for the service's worker thread.
 */
package com.sydenex.filemanager;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, as a phone would do it, for the tests and the start: the SD card is a folder
 * ending in /mnt/sdcard, FileOperationService is created and handed to bindService, and its start
 * command runs when the app has called startService. The app's own classes do the rest.
 */
class AppHost {
	final File sdcard;
	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<FileOperationService> service;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	AppHost(File hSDCard) {
		sdcard = hSDCard;
		// The folder must exist before the app lists it at launch.
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
	}

	/** A setting of SettingsActivity, stored where MainActivity reads it. */
	void setting(String strKey, boolean bValue) {
		// This file name is the one the package's default shared preferences use, and commit
		// writes synchronously, so the value is in place before launch reads it.
		app.getSharedPreferences("com.sydenex.filemanager_preferences", 0).edit().putBoolean(strKey, bValue).commit();
	}

	MainActivity launch() {
		// The service is created before the activity so its binder is registered by the time
		// MainActivity calls bindService during setup.
		service = Robolectric.buildService(FileOperationService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileOperationService.class), service.get().onBind(null));
		// setup drives the activity through create, start and resume, so the first listing has
		// been made when launch returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadowOf(app).getNextStartedService(); // Robolectric records bindService as a start
		return activity;
	}

	/** Runs the start command that the app asked for, waits for its thread, then idles. */
	boolean runService() throws InterruptedException {
		// Returns false when the app made no startService call since the last check, so a test can
		// assert that nothing was queued.
		if (shadowOf(app).getNextStartedService() == null) {
			return false;
		}
		runCommand(1);
		return true;
	}

	/** Runs the service's start command nStartId, waits for its thread, then idles. */
	void runCommand(int nStartId) throws InterruptedException {
		service.startCommand(0, nStartId);
		// Waits at most 20 seconds; if the thread is still running, the test goes on and its later
		// assertions fail.
		service.get().m_hThreadFileOperation.join(20000);
		// Runs whatever the worker thread posted to the main thread.
		shadowMainLooper().idle();
	}

	/** Types strText into the latest dialog's own EditText and clicks nWhich. */
	static void enter(String strText, int nWhich) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(strText);
		button(nWhich);
	}

	void toolbar(int nSlot) {
		GridView hToolbar = (GridView) activity.findViewById(R.id.gridViewToolBar);
		// The item view is null and the id equals the position, so the toolbar's item listener
		// receives just the slot.
		hToolbar.performItemClick(null, nSlot, nSlot);
		shadowMainLooper().idle();
	}

	/** A long press on the row at nPosition, then a tap on item nItem of its menu. */
	void longPress(int nPosition, int nItem) {
		// Calls the long-click handler directly, which opens the row's item menu as an alert
		// dialog.
		activity.onItemLongClick(activity.getListView(), null, nPosition, nPosition);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(nItem);
		shadowMainLooper().idle();
	}

	void tap(int nPosition) {
		activity.getListView().performItemClick(null, nPosition, nPosition);
		shadowMainLooper().idle();
	}

	void key(int nKeyCode) {
		activity.onKeyDown(nKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, nKeyCode));
		shadowMainLooper().idle();
	}

	/** Clicks a button of the latest alert dialog and idles. */
	static void button(int nWhich) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(nWhich).performClick();
		shadowMainLooper().idle();
	}

	/** The position of the row whose name is strName, or -1. */
	int position(String strName) {
		List<String> arrRows = rows();
		for (int i = 0; i < arrRows.size(); i++) {
			// Matching the name plus the tab keeps "doc" from matching a row named "docs".
			if (arrRows.get(i).startsWith(strName + "\t")) {
				return i;
			}
		}
		return -1;
	}

	/** Each row as the screen shows it: name, a tab, the info line. */
	List<String> rows() {
		ListAdapter hAdapter = activity.getListView().getAdapter();
		List<String> arrRows = new ArrayList<String>();
		for (int i = 0; i < hAdapter.getCount(); i++) {
			// A fresh view is built for every row with no recycled view, so the text reflects the
			// adapter's current data.
			View hRow = hAdapter.getView(i, null, activity.getListView());
			arrRows.add(((TextView) hRow.findViewById(R.id.textViewFileNames)).getText() + "\t"
					+ ((TextView) hRow.findViewById(R.id.textViewFileInfo)).getText());
		}
		return arrRows;
	}
}
