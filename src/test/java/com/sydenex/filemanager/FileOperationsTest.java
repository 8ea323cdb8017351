/*
 * Drives MainActivity through its toolbar, long-press menu and dialogs on real files in the card
 * folder sd, then checks the files on disk, the list rows, toasts, dialogs and notifications.
 * setUp leaves an empty dst folder and three text files of known sizes before launching the
 * activity. Each test then acts through host, and after every action that queues
 * FileOperationService it calls host.runService or host.runCommand so the work runs before the
 * checks. The background test instead starts the service by hand and holds its copy open on a
 * named pipe so the in-progress states can be observed. The last test drives FileOperationService
 * directly, with a Handler that records each message code.
 */
package com.sydenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create, rename, delete, copy, cut, paste, multi-select and copying in the background, through
 * MainActivity and FileOperationService on real files. */
public class FileOperationsTest extends AppTestBase {
	File dst;

	@Before
	public void setUp() throws Exception {
		// Every test starts with dst empty and with a.txt, b.txt and c.txt holding 5, 6 and 7
		// bytes; later checks, such as the progress maximum, rest on these contents.
		dst = new File(sd, "dst");
		dst.mkdir();
		write(new File(sd, "a.txt"), "alpha");
		write(new File(sd, "b.txt"), "bravo!");
		write(new File(sd, "c.txt"), "charlie");
		// The launch comes after the files are written, so the first listing already shows them.
		host.launch();
	}

	@Test
	public void createFolderFromToolbar() {
		// Toolbar index 2 opens the new-folder dialog; an existing name or an empty one must be
		// refused with its own toast.
		host.toolbar(2);
		AppHost.enter("made", AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(sd, "made").isDirectory());
		assertTrue(host.position("made") >= 0);

		host.toolbar(2);
		AppHost.enter("dst", AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.info_folder_exist), ShadowToast.getTextOfLatestToast());
		host.toolbar(2);
		AppHost.enter("", AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.info_file_name_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameInPlaceAndOverwriteAfterConfirm() throws Exception {
		// Long-press item 1 renames in place; the list must show the new name and drop the old
		// one.
		host.longPress(host.position("a.txt"), 1);
		AppHost.enter("z.txt", AlertDialog.BUTTON_POSITIVE);
		assertEquals("alpha", read(new File(sd, "z.txt")));
		assertTrue(host.position("z.txt") >= 0 && host.position("a.txt") < 0);

		host.longPress(host.position("z.txt"), 1);
		AppHost.enter("", AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.info_file_name_empty), ShadowToast.getTextOfLatestToast());

		host.longPress(host.position("z.txt"), 1);
		// Renaming onto the existing b.txt first asks for confirmation and leaves b.txt untouched;
		// only the positive button overwrites it with z.txt's content and removes z.txt.
		AppHost.enter("b.txt", AlertDialog.BUTTON_POSITIVE);
		assertEquals("bravo!", read(new File(sd, "b.txt")));
		assertEquals(string(R.string.info_filename_iswrite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppHost.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("alpha", read(new File(sd, "b.txt")));
		assertFalse(new File(sd, "z.txt").exists());
		assertEquals("b.txt" + string(R.string.info_rename_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAfterConfirmAndReportFailure() throws Exception {
		write(new File(dst, "inner.txt"), "x");
		// Long-press item 0 deletes after a confirm whose negative button is the one that goes
		// ahead; a folder with a file inside goes away whole.
		host.longPress(host.position("dst"), 0);
		AppHost.button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.runService());
		assertFalse(dst.exists());
		assertEquals(string(R.string.delete_file_finished), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, host.position("dst"));

		// The row's position is taken before the file is removed on disk, so the list still shows
		// c.txt and the service's delete of a missing file must report failure.
		int nPosition = host.position("c.txt");
		new File(sd, "c.txt").delete();
		host.longPress(nPosition, 0);
		AppHost.button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.runService());
		assertEquals(string(R.string.delete_file_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyCutAndPasteElsewhere() throws Exception {
		// Item 3 marks b.txt for copying; pasting into the folder it already lives in is refused
		// with the invalid-path toast.
		host.longPress(host.position("b.txt"), 3); // 复制
		host.toolbar(3);
		assertEquals(string(R.string.info_invalid_path), ShadowToast.getTextOfLatestToast());
		host.tap(host.position("dst"));
		host.toolbar(3); // 粘贴
		assertTrue(host.runService());
		assertEquals("bravo!", read(new File(dst, "b.txt")));
		ProgressDialog hProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Progress counts bytes: bravo! is 6 bytes, so the maximum and the final progress are both
		// 6.
		assertEquals(6, hProgress.getMax());
		assertEquals(6, hProgress.getProgress());
		assertEquals("b.txt" + string(R.string.copy_file_finished), ShadowToast.getTextOfLatestToast());
		// After the paste the list shows dst, where the copy now appears.
		assertTrue(host.position("b.txt") >= 0);

		// A nested folder whose name has a space is set up for the folder copy at the end.
		new File(dst, "内层 子目录").mkdir();
		write(new File(dst, "内层 子目录/in.txt"), "in");
		// Toolbar 1 goes back up to sd so a.txt can be cut; after the paste it exists only in dst.
		host.toolbar(1);
		host.longPress(host.position("a.txt"), 2); // 剪切
		host.tap(host.position("dst"));
		host.toolbar(3);
		assertTrue(host.runService());
		assertFalse(new File(sd, "a.txt").exists());
		assertEquals("alpha", read(new File(dst, "a.txt")));
		assertEquals("a.txt" + string(R.string.cut_file_finished), ShadowToast.getTextOfLatestToast());

		// Copying a folder from dst up into sd must carry its file along.
		host.longPress(host.position("内层 子目录"), 3);
		host.toolbar(1);
		host.toolbar(3); // the card's top folder: the cp path
		assertTrue(host.runService());
		assertEquals("in", read(new File(sd, "内层 子目录/in.txt")));
	}

	@Test
	public void pasteOverATakenNameCoexistsOrOverwrites() throws Exception {
		// With b.txt already in dst, the paste asks what to do: the neutral button keeps both,
		// naming the copy New_b.txt and leaving the old file; the positive button overwrites it.
		write(new File(dst, "b.txt"), "old");
		host.longPress(host.position("b.txt"), 3);
		host.tap(host.position("dst"));
		host.toolbar(3);
		AppHost.button(AlertDialog.BUTTON_NEUTRAL); // 共存
		assertTrue(host.runService());
		assertEquals("bravo!", read(new File(dst, "New_b.txt")));
		assertEquals("old", read(new File(dst, "b.txt")));

		host.toolbar(1);
		host.longPress(host.position("b.txt"), 3);
		host.tap(host.position("dst"));
		host.toolbar(3);
		AppHost.button(AlertDialog.BUTTON_POSITIVE); // 覆盖
		assertTrue(host.runService());
		assertEquals("bravo!", read(new File(dst, "b.txt")));

		host.toolbar(1);
		host.longPress(host.position("c.txt"), 3);
		// Toolbar 4 cancels the pending copy, so toolbar 3 switches to multi-select instead of
		// pasting and dst gets no c.txt.
		host.toolbar(4); // 撤销
		host.tap(host.position("dst"));
		host.toolbar(3); // 单选 again: no paste is pending
		assertTrue(host.activity.getMultiFileChoose());
		assertFalse(new File(dst, "c.txt").exists());
	}

	@Test
	public void multiSelectCopiesAndDeletesTheSelection() throws Exception {
		// In multi-select the toolbar indices change: 1 copies the tapped rows and 4 pastes, so
		// only a.txt and c.txt reach dst.
		host.toolbar(3); // 单选 -> 多选
		host.tap(host.position("a.txt"));
		host.tap(host.position("c.txt"));
		host.toolbar(1); // 复制
		host.tap(host.position("dst"));
		host.toolbar(4); // 粘贴
		assertTrue(host.runService());
		assertEquals(Arrays.asList("a.txt", "c.txt"), sorted(dst.list()));

		// Back leaves multi-select without leaving dst; the title is still dst's path.
		host.toolbar(3);
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(host.activity.getMultiFileChoose());
		assertEquals(dst.getPath(), host.activity.getTitle().toString());
		host.toolbar(3);
		host.tap(host.position("a.txt"));
		// A selected row is marked by its name turning green.
		View hRow = host.activity.getListView().getChildAt(host.position("a.txt"));
		assertEquals(Color.GREEN, ((TextView) hRow.findViewById(R.id.textViewFileNames)).getCurrentTextColor());

		// Index 4 with nothing pending selects every row; deleting them after the confirm empties
		// dst.
		host.toolbar(4); // 全选
		host.toolbar(5); // 删除
		AppHost.button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.runService());
		assertEquals(0, dst.list().length);
	}

	@Test
	public void copyInTheBackgroundPostsNotificationAndBlocksExit() throws Exception {
		host.longPress(host.position("b.txt"), 3);
		host.tap(host.position("dst"));
		// The target is a pipe, so the copy waits mid-way until the test reads it.
		File hPipe = new File(dst, "b.txt");
		// mkfifo puts a named pipe at the target; opening it for writing blocks until a reader
		// opens it, so the overwrite stalls and the app stays in its copying state. This needs
		// mkfifo on the test machine's path.
		Runtime.getRuntime().exec(new String[] {"mkfifo", hPipe.getPath()}).waitFor();
		host.toolbar(3);
		AppHost.button(AlertDialog.BUTTON_POSITIVE); // 覆盖
		assertNotNull(shadowOf(host.app).getNextStartedService());
		// The service is only queued here, so the test runs its start command itself and the copy
		// goes on in the service's worker thread.
		host.service.startCommand(0, 1);
		// The worker thread reports through the main looper, which is idled in a loop until the
		// progress dialog appears.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
			Thread.sleep(10);
			shadowMainLooper().idle();
		}
		ProgressDialog hProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The hide button posts one notification; pause and resume bring the dialog back because
		// the copy is still running.
		hProgress.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 隐藏
		shadowMainLooper().idle();
		NotificationManager hNM = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(hNM).size());
		assertFalse(hProgress.isShowing());
		host.controller.pause().resume();
		assertTrue(hProgress.isShowing());

		// Menu item 5 exits, which is refused while a copy runs.
		host.key(KeyEvent.KEYCODE_MENU);
		GridView hMenu = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewMenu);
		hMenu.performItemClick(null, 5, 5); // 退出
		assertEquals(string(R.string.info_cant_exit_copying), ShadowToast.getTextOfLatestToast());
		assertFalse(host.activity.isFinishing());

		// Reading the pipe lets the copy finish; the join waits up to 20 seconds for the worker
		// thread, and idling then delivers its finished message, which clears the notification.
		assertEquals("bravo!", read(hPipe));
		host.service.get().m_hThreadFileOperation.join(20000);
		shadowMainLooper().idle();
		assertEquals(0, shadowOf(hNM).size());

		// Back returns to sd; cutting a.txt into dst meets no clash, so no dialog comes before the
		// service starts.
		host.key(KeyEvent.KEYCODE_BACK);
		host.longPress(host.position("a.txt"), 2); // 剪切, hidden until it ends
		host.tap(host.position("dst"));
		host.toolbar(3);
		assertNotNull(shadowOf(host.app).getNextStartedService());
		host.service.startCommand(0, 2);
		// Once the join returns, every message the worker thread sent is already queued on the
		// main looper.
		host.service.get().m_hThreadFileOperation.join(20000);
		Handler hApp = host.service.get().m_hMsgHandle;
		hApp.removeMessages(MainActivity.HANDLER_CUT_FINISHED); // held back until 隐藏 is handled
		shadowMainLooper().idle();
		// Idling showed the progress dialog; hiding it posts a notification even though the cut is
		// over, and the delayed finished message then clears it.
		hProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		hProgress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowMainLooper().idle();
		assertEquals(1, shadowOf(hNM).size());
		hApp.sendEmptyMessage(MainActivity.HANDLER_CUT_FINISHED);
		shadowMainLooper().idle();
		assertEquals(0, shadowOf(hNM).size());
		// With nothing running, resume no longer brings the dialog back, and exit now finishes the
		// activity and stops the service.
		host.controller.pause().resume();
		assertFalse(hProgress.isShowing());
		hMenu.performItemClick(null, 5, 5);
		assertTrue(host.activity.isFinishing());
		assertNotNull(shadowOf(host.app).getNextStoppedService());
	}

	/** FileOperationService's own rules: the selection, the New_ names and each path's failures. */
	@Test
	public void serviceCopiesOnlyTheSelectionAndReportsAFailedCp() throws Exception {
		// Collects each message code the service sends, in order, in place of the activity's
		// handler.
		final List<Integer> arrMessages = new ArrayList<Integer>();
		FileOperationService hService = host.service.get();
		hService.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				arrMessages.add(msg.what);
			}
		});
		File hOutside = tmp.newFolder("outside");
		write(new File(hOutside, "x.txt"), "xx");
		write(new File(hOutside, "y.txt"), "yy");
		// Copy with coexist on: only the second file is selected, and its copy is named New_y.txt
		// even though dst holds no y.txt. A success yields the codes 1, 2, 3.
		hService.setFileOperStat(FileOperationService.FILE_CTRL_COPY);
		hService.setFileCoexist(true);
		hService.setArrayFiles(Arrays.asList(hOutside + "/x.txt", hOutside + "/y.txt"), dst.getPath());
		hService.setArrayFilesSelect(new boolean[] {false, true});
		host.runCommand(1);
		assertEquals(Arrays.asList("New_y.txt"), sorted(dst.list()));
		assertEquals(Arrays.asList(1, 2, 3), arrMessages);

		arrMessages.clear();
		// A target folder that does not exist fails, giving 1 then 5 and nothing else.
		hService.setArrayFiles(Arrays.asList(hOutside + "/x.txt"), hOutside + "/missing");
		host.runCommand(2);
		assertEquals(Arrays.asList(1, 5), arrMessages);

		// The stream path: a file copied onto itself stays whole; one onto a folder fails.
		arrMessages.clear();
		// With coexist off, copying self.txt onto itself must leave its content; the expected
		// codes are 1 then 3.
		write(new File(dst, "self.txt"), "keep");
		hService.setFileCoexist(false);
		hService.setArrayFiles(Arrays.asList(dst + "/self.txt"), dst.getPath());
		host.runCommand(3);
		assertEquals("keep", read(new File(dst, "self.txt")));
		assertEquals(Arrays.asList(1, 3), arrMessages);

		arrMessages.clear();
		// A folder named a.txt in dst stands where the copied file would go, so the copy fails.
		new File(dst, "a.txt").mkdir();
		hService.setArrayFiles(Arrays.asList(sd + "/a.txt"), dst.getPath());
		host.runCommand(4);
		assertEquals(Arrays.asList(1, 5), arrMessages);

		arrMessages.clear();
		// Copying dst into its own subfolder fails without creating a nested dst.
		hService.setArrayFiles(Arrays.asList(dst.getPath()), dst + "/a.txt"); // a folder into itself
		host.runCommand(5);
		assertEquals(Arrays.asList(1, 5), arrMessages);
		assertFalse(new File(dst, "a.txt/dst").exists());
	}

	/**
	 * Looks up a string resource through the launched activity, so expected texts match what the
	 * app shows.
	 */
	private String string(int nId) {
		return host.activity.getString(nId);
	}
}
