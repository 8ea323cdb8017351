/*
 * Runs the main file-browser screen. It lists one directory with folders first and then files,
 * each group sorted without regard to case. A six-slot bottom toolbar and a grid menu dialog
 * change meaning with a set of mode flags. Copy, cut and delete are handed to the bound
 * FileOperationService, which is set up through setters and then started. Progress comes back as
 * HANDLER_* messages on m_hMsgHandle, which shows or closes a progress dialog and re-lists the
 * folder. Bookmarks and search results replace the list, set a status flag, and point the up path
 * at the folder shown before, so Back returns there.
 */
package com.sydenex.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends ListActivity implements
		OnItemLongClickListener, OnItemClickListener {

	/**
	 * Codes that m_hMsgHandle switches on. For the progress and search-start codes, arg1 is passed
	 * to initProgressDialog as the bar maximum. For the increment code, arg1 is the absolute
	 * progress value.
	 */
	public static final int HANDLER_PROGRESS_FILEDATA = 1;
	public static final int HANDLER_PROGRESS_INCREMENT = 2;
	public static final int HANDLER_COPY_FINISHED = 3;
	public static final int HANDLER_CUT_FINISHED = 4;
	public static final int HANDLER_CUT_ERROR = 5;
	public static final int HANDLER_PROGRESS_DELETE = 6;
	public static final int HANDLER_DELETE_FAIL = 7;
	public static final int HANDLER_DELETE_FINISHED = 8;
	public static final int HANDLER_SEARCH_START = 9;
    public static final int HANDLER_SEARCH_FINISHED = 10;
	
	/**
	 * Bundle keys read by the HANDLER_PROGRESS_FILEDATA case (source and target) and the
	 * HANDLER_PROGRESS_DELETE case (source only).
	 */
	public static final String BUNDLE_FROM_PATH = "fp";
    public static final String BUNDLE_TO_PATH = "tp";
    
	/**
	 * Request codes that onActivityResult tells apart: settings closing, and the system Bluetooth
	 * enable prompt.
	 */
	private static final int REQUEST_SETTING_END = 1;
    private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * The long-press dialog passes the clicked row index as "which", so these values must match
	 * the order of m_strLongPressMenu. In bookmark mode the two-item list reuses index 0 (DELETE)
	 * to edit a bookmark and index 1 (RENAME) to delete one.
	 */
	private final int UCT_MENU_FILE_DELETE = 0;
	private final int UCT_MENU_FILE_RENAME = 1;
	private final int UCT_MENU_FILE_CUT = 2;
	private final int UCT_MENU_FILE_COPY = 3;
	private final int UCT_MENU_FILE_PROPERTY = 4;
	private final int UCT_MENU_FILE_RIGHT = 5;
	private final int UCT_MENU_FILE_FAVORITE = 6;
	private final int UCT_MENU_FILE_SEND = 7;

	/**
	 * Cell positions in the grid menu; they must match the order of m_strArrMenuName and
	 * m_nArrMenuImage.
	 */
	private final int UCT_OP_MENU_SETTINGS = 0;
	private final int UCT_OP_MENU_CREATE = 1;
	private final int UCT_OP_MENU_FAVORITE = 2;
	private final int UCT_OP_MENU_SEARCH = 3;
	private final int UCT_OP_MENU_UNDO = 4;
	private final int UCT_OP_MENU_EXIT = 5;

	/**
	 * Row i of this long-press list is handled by the UCT_MENU_FILE_* case with value i.
	 */
	private String[] m_strLongPressMenu = { "删除", "重命名", "剪切", "复制", "属性",
			"权限", "添加书签", "发送" };
	/**
	 * Index 0 goes to doModifyFavorite and index 1 goes to doDeleteFavorite, through the DELETE
	 * and RENAME cases.
	 */
	private String[] m_strLPMFavorite = { "编辑书签", "删除书签" };

	private boolean m_bShowFavDefault = false;
	private boolean m_bIsRootExplore = false;
	private boolean m_bIsMountRW = false;
	private boolean m_bIsMountSystem = false;
	/**
	 * When true, toolbar slot 5 opens bookmarks. When false, slot 5 toggles the read/write mount.
	 */
	private boolean m_bIsFavorite = true;
	private boolean m_bIsShowHiddenFile = false;
	private boolean m_bIsImageFileSample = true;
	private boolean m_bIsFastScroll = true;
	private boolean m_bIsToolbarTextShow = false;
	/**
	 * Set by TOOLBAR_STATUS_SEARCH_BACK and cleared by TOOLBAR_STATUS_LEVEL_UP. While it is true,
	 * the toolbar shows only two cells and the Menu key is ignored.
	 */
	private boolean m_bIsSearchStatus = false;
	private boolean m_bIsFavoriteStatus = false;
	/**
	 * Set on the first progress increment and cleared in endCopyNotification. onPause reads it to
	 * post the copy notification.
	 */
	private boolean m_bIsCopyNow = false;
	/**
	 * Picks cut over copy when a paste starts. It also selects the spinner style in
	 * initProgressDialog, and it keeps its last value until the next prepare call.
	 */
	private boolean m_bIsMoveFile = false;
	/**
	 * True from HANDLER_PROGRESS_DELETE until the fail or finished message. It gives the delete
	 * dialog a spinner and no hide button.
	 */
	private boolean m_bIsDeleteFile = false;
	/**
	 * True after TOOLBAR_STATUS_ROOT. Slot 0 then goes to the SD card path; otherwise it goes to
	 * the root path.
	 */
	private boolean m_bIsRootDirectory = true;
	private boolean m_bIsMultiFileChoose = false;
	private boolean m_bIsMultiFileSelectall = false;
	/**
	 * These two flags say whether slot 3 (single paste) or slot 4 (multi paste) currently acts as
	 * Paste.
	 */
	private boolean m_bIsSinglePasteIcon = false;
	private boolean m_bIsMultiPasteIcon = false;

	/**
	 * One entry per row of m_arrFilePaths, at the same index. updateFileListInfo replaces it on
	 * each successful listing. getSelectFiles hands out this live array.
	 */
	private boolean[] m_bArrFilePathsSelect;

	private FileAdapter m_hFileAdapter;
	private ListView m_hFileListView;
	private GridView m_hGridViewToolbar;
	private GridView m_hGridViewMenu;
	private TextView m_hTVNoFile;
	private View m_hViewMenu;
	private AlertDialog m_hAlertDlgMenu;
	private AlertDialog m_hAlertDlgLongMenu;
	private ProgressDialog m_hFileCtrlProgress;
	private NotificationManager m_hNotificationManager;

	private SharedPreferences m_hSPFileSettings;

	/**
	 * Static, so all instances of this activity share it. It stays empty until the first
	 * successful updateFileListInfo.
	 */
	private static String m_strCurrentPath = "";
	private String m_strRootPath = File.separator;
	private String m_strSDCardPath = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * An empty string means there is no parent; doUpLevelFileList then only shows a toast.
	 * Bookmark and search views set it to the folder shown before.
	 */
	private String m_strUpLevelPath = "";
	/**
	 * For a single paste this holds the source file's full path. For a multi paste it holds the
	 * source folder. Both are compared with the current folder to refuse pasting into the same
	 * place.
	 */
	private String m_strOldFilePath = "";
	/**
	 * The name shown in the copy and cut result toasts. Only doPasteFile sets it.
	 */
	private String m_strMoveFileName = "";
	private String m_strSearchKey;
	/**
	 * The bookmark path being added or edited. The dialog callbacks read it after the method that
	 * set it has returned.
	 */
	private String m_strCurrFavPath = null;
	/**
	 * Kept in listing order, while m_arrFilePaths is in display order. Rows are matched to entries
	 * by path through findInfoByPath, not by index.
	 */
	private List<UctFile> m_arrStructFileInfo = null;
	private List<String> m_arrFilePaths = null;
	/**
	 * Filled by copyMultiFilePrepare with references, not copies. They stay valid after navigating
	 * to the target because updateFileListInfo assigns new lists and arrays instead of changing
	 * the old ones.
	 */
	private List<String> m_arrFilePathsToProcess = null;
	private boolean[] m_bArrFilePathsSelectToMove = null;

	/**
	 * The row of the folder opened last. doUpLevelFileList scrolls back to it, and only one level
	 * is remembered.
	 */
	private int m_nUpLevelFilePosition = 0;

	private FileOperation m_hFileOperation;
	private FavoriteOperation m_hFavoriteOper;
	private Thread m_hThreadSearch;
	private FileOperationService m_hSrvFileOper;

	private String[] m_strArrMenuName = { "设置", "新建", "书签", "搜索", "撤销", "退出" };
	private int[] m_nArrMenuImage = { R.drawable.menu_syssettings,
			R.drawable.menu_add, R.drawable.menu_bookmark,
			R.drawable.menu_search, R.drawable.menu_undo, R.drawable.menu_exit };

	/**
	 * Slot i of the toolbar shows entry i. doToolBarInfoChange changes these arrays in place, so
	 * the labels and icons follow the current mode.
	 */
	private String[] m_strArrToolbarName = { "卡目录", "上一级", "新建", "单选", "蓝牙",
			"书签" };
	private int[] m_nArrToolbarImageNormal = { R.drawable.toolbar_sdcard,
			R.drawable.toolbar_up, R.drawable.toolbar_foldernew,
			R.drawable.toolbar_select, R.drawable.toolbar_bluetooth,
			R.drawable.toolbar_favorite };

	/**
	 * These values are read only by doToolBarInfoChange. Each one changes some slots and flags and
	 * leaves the rest alone, so the toolbar shown depends on the order of earlier calls.
	 */
	private final int TOOLBAR_STATUS_ROOT = 0;
	private final int TOOLBAR_STATUS_SDCARD = 1;
	private final int TOOLBAR_STATUS_PASTE = 2;
	private final int TOOLBAR_STATUS_SINGLE_SELECT = 3;
	private final int TOOLBAR_STATUS_MULTI_SELECT = 4;
	private final int TOOLBAR_STATUS_MULTIFILES_PASTE = 5;
	private final int TOOLBAR_STATUS_MULTIFILES_PASTE_END = 6;
	private final int TOOLBAR_STATUS_MOUNT_READ = 7;
	private final int TOOLBAR_STATUS_MOUNT_RW = 8;
	private final int TOOLBAR_STATUS_FAVORITE = 9;
	private final int TOOLBAR_STATUS_SEARCH_BACK = 10;
	private final int TOOLBAR_STATUS_FAVORITE_BACK = 11;
	private final int TOOLBAR_STATUS_LEVEL_UP = 12;

	/**
	 * Created in a field initializer, so it is bound to the UI thread's looper. Messages posted
	 * from the search thread are therefore handled on the UI thread.
	 */
	private Handler m_hMsgHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PROGRESS_FILEDATA:
				initProgressDialog(msg.arg1);
				Bundle hBundleStrMsg = msg.getData();
				m_hFileCtrlProgress.setMessage("从："
						+ hBundleStrMsg.getString(BUNDLE_FROM_PATH) + "\n到："
						+ hBundleStrMsg.getString(BUNDLE_TO_PATH));
				m_hFileCtrlProgress.show();
				break;
			// setProgress takes an absolute value, not a step.
			case HANDLER_PROGRESS_INCREMENT:
				m_hFileCtrlProgress.setProgress(msg.arg1);
				m_bIsCopyNow = true;
				break;
			// Clearing the notification before dismissing the dialog matters: a non-null manager
			// would make onResume show the closed dialog again.
			case HANDLER_COPY_FINISHED:
				endCopyNotification();
				m_hFileCtrlProgress.dismiss();
				Toast.makeText(
						MainActivity.this,
						m_strMoveFileName
								+ getString(R.string.copy_file_finished),
						Toast.LENGTH_LONG).show();
				updateFileListInfo(m_strCurrentPath);
				break;
			case HANDLER_CUT_FINISHED:
				endCopyNotification();
				m_hFileCtrlProgress.dismiss();
				Toast.makeText(
						MainActivity.this,
						m_strMoveFileName + getString(R.string.cut_file_finished),
						Toast.LENGTH_LONG).show();
				updateFileListInfo(m_strCurrentPath);
				break;
			case HANDLER_CUT_ERROR:
				endCopyNotification();
				m_hFileCtrlProgress.dismiss();
				Toast.makeText(
						MainActivity.this,
						m_strMoveFileName + getString(R.string.cut_file_error),
						Toast.LENGTH_LONG).show();
				updateFileListInfo(m_strCurrentPath);
				break;
			// The flag must be set before initProgressDialog runs, so that the dialog gets the
			// spinner style and no hide button.
			case HANDLER_PROGRESS_DELETE:					
				m_bIsDeleteFile = true;
				initProgressDialog(msg.arg1);
				Bundle hBundleStrMsg2 = msg.getData();
				m_hFileCtrlProgress.setMessage(hBundleStrMsg2
						.getString(BUNDLE_FROM_PATH));
				m_hFileCtrlProgress.show();
				break;
			case HANDLER_DELETE_FAIL:
				m_hFileCtrlProgress.dismiss();
				m_bIsDeleteFile = false;
				Toast.makeText(MainActivity.this,
						getString(R.string.delete_file_fail), Toast.LENGTH_LONG)
						.show();
				updateFileListInfo(m_strCurrentPath);
				break;
			case HANDLER_DELETE_FINISHED:
				m_hFileCtrlProgress.dismiss();
				m_bIsDeleteFile = false;
				Toast.makeText(MainActivity.this,
						getString(R.string.delete_file_finished),
						Toast.LENGTH_LONG).show();
				updateFileListInfo(m_strCurrentPath);
				break;		
			// By the time this runs, m_bIsSearchStatus is already true, because doMySearch changes
			// the toolbar before it posts this message. The dialog therefore gets the spinner
			// style.
			case HANDLER_SEARCH_START:
				initProgressDialog(msg.arg1);
				m_hFileCtrlProgress.setMessage(getString(R.string.info_wait));
				m_hFileCtrlProgress.show();
				break;
			// doMySearchCompleted reads the m_arrFilePaths list that FileSearchThread assigned
			// before posting this message.
			case HANDLER_SEARCH_FINISHED:
				m_hFileCtrlProgress.dismiss();
				doMySearchCompleted();
				break;
			}
		}
	};

	// 文件拷贝后台服务
	private ServiceConnection m_hSrvConnection = new ServiceConnection() {

		// Binding is asynchronous. m_hSrvFileOper stays null until this runs, and every
		// doStartFileCtrlSrv form calls methods on it.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("ServiceConnect", "FileCtrlSrvConnect!");
			m_hSrvFileOper = ((FileOperationService.FileOperationBinder) service)
					.getService();
			// Passes m_hMsgHandle to the service, so progress messages can reach this activity.
			m_hSrvFileOper.setHandler(m_hMsgHandle);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	};

	/**
	 * The order matters. loadPreferences runs first because initFileList and initToolbarInfo read
	 * the scroll and toolbar-text flags. The toolbar grid must exist before updateFileListInfo,
	 * which rebuilds it through ChangeToolBarByPath. Bookmarks open last, so they replace the SD
	 * card listing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NullPointError", "onCreate");
		setContentView(R.layout.main);

		m_hTVNoFile = (TextView) findViewById(R.id.textViewNoFiles);
		m_hTVNoFile.setVisibility(View.INVISIBLE);
		m_hTVNoFile.setTextColor(Color.WHITE);

		m_hFileOperation = new FileOperation(this);
		m_hSPFileSettings = getSharedPreferences(
				"com.sydenex.filemanager_preferences", MODE_PRIVATE);
		m_hFavoriteOper = new FavoriteOperation(this);

		doBindFileCtrlSrv();

		loadPreferences();
		initFileList();
		initToolbarInfo();
		initToolbarListener();
		initMenuInfo();
		initMenuInfoListener();
		updateFileListInfo(m_strSDCardPath);
		// A search that started the app runs once the views it updates exist.
		handleIntent(getIntent());
		findViewById(R.id.main).setBackgroundResource(R.drawable.default_bg);

		// 启动后是否显示书签界面
		if (m_bShowFavDefault) {
			ShowFavoriteList();
		}
	}

	/**
	 * Releases the binding made in onCreate. A started service keeps running until
	 * doStopFileCtrlSrv stops it.
	 */
	protected void onDestroy() {
		doUnbindFileCtrlSrv();
		super.onDestroy();
	}

	/**
	 * Posts the copy notification only when a copy is running and none is showing yet.
	 */
	public void onPause() {
		// 返回桌面的时候启用提醒
		if (m_bIsCopyNow & (m_hNotificationManager == null)) {
			notificationByCopying();
		}
		super.onPause();
	}

	/**
	 * A non-null manager means a copy was hidden. Its progress dialog already exists, because the
	 * manager is only set after a dialog has been shown.
	 */
	public void onResume() {
		// 返回应用程序的时候重新显示进度框
		if (m_hNotificationManager != null) {
			m_hFileCtrlProgress.show();
		}
		super.onResume();
	}

	/**
	 * setIntent makes getIntent return the new search request instead of the launch intent.
	 */
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Back in multi-select leaves that mode and rebuilds the adapter. Back otherwise goes up one
	 * level, ignoring repeats from a held key. Menu opens the grid menu, except in bookmark or
	 * search view.
	 */
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent hEvent) {
		if ((nKeyCode == KeyEvent.KEYCODE_BACK) && m_bIsMultiFileChoose) {
			doToolBarInfoChange(TOOLBAR_STATUS_SINGLE_SELECT);
			m_hFileAdapter = new FileAdapter(this, m_arrFilePaths,
					m_arrStructFileInfo);
			setListAdapter(m_hFileAdapter);
		} else if ((nKeyCode == KeyEvent.KEYCODE_BACK)
				&& (hEvent.getRepeatCount() == 0)) {
			doUpLevelFileList();
		} else if ((nKeyCode == KeyEvent.KEYCODE_MENU) && !m_bIsFavoriteStatus
				&& !m_bIsSearchStatus) {
			m_hAlertDlgMenu.show();
		}
		return false;
	}

	/**
	 * The row is looked up by path because display order differs from m_arrStructFileInfo order.
	 * In multi-select a click only toggles that row's flag. A folder or link opens and first
	 * leaves bookmark or search mode. Any other file is opened by the system.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int nPosition,
			long id) {
		UctFile hFile = findInfoByPath(m_arrFilePaths.get(nPosition),
				m_arrStructFileInfo);
		if (m_bIsMultiFileChoose) {
			if (m_bArrFilePathsSelect[nPosition]) {
				m_bArrFilePathsSelect[nPosition] = false;
			} else {
				m_bArrFilePathsSelect[nPosition] = true;
			}
			m_hFileAdapter.notifyDataSetChanged();
		} else if (hFile.isDirectory() | hFile.isLink()) {
			if (m_bIsFavoriteStatus | m_bIsSearchStatus) {
				doToolBarInfoChange(TOOLBAR_STATUS_LEVEL_UP);
			}
			// This records the row so that going up again can scroll back to it.
			m_nUpLevelFilePosition = nPosition;
			updateFileListInfo(hFile.getPath());
		} else {
			m_hFileOperation.openFileBySystem(hFile.getPath());
		}
	}

	// 长按菜单
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int nPosition, long id) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				UctFile hFile = MainActivity.this.findInfoByPath(
						m_arrFilePaths.get(nPosition), m_arrStructFileInfo);

				switch (which) {
				case UCT_MENU_FILE_DELETE:
					if (m_bIsFavoriteStatus) {
						doModifyFavorite(hFile);
					} else {
						doDeleteFile(hFile);
					}
					break;
				case UCT_MENU_FILE_RENAME:
					if (m_bIsFavoriteStatus) {
						doDeleteFavorite(hFile);
					} else {
						m_hFileOperation.renameFile(hFile);
					}
					break;
				case UCT_MENU_FILE_CUT:
					moveFilePrepare(hFile, true);
					break;
				case UCT_MENU_FILE_COPY:
					moveFilePrepare(hFile, false);
					break;
				case UCT_MENU_FILE_PROPERTY:
					m_hFileOperation.updateFileProperty(m_hFileAdapter, hFile,
							m_bIsRootExplore);
					break;
				case UCT_MENU_FILE_RIGHT:
					m_hFileOperation.updateFilePermission(m_hFileAdapter,
							hFile, m_bIsRootExplore);
					break;
				case UCT_MENU_FILE_FAVORITE:
					addFavoritePrepare(hFile);
					break;
				case UCT_MENU_FILE_SEND:
					m_hFileOperation.sendFileBySystem(hFile.getPath());
					break;
				default:
					// do nothing;
					break;
				}
			}
		};

		if (m_bIsFavoriteStatus) {
			m_hAlertDlgLongMenu = new AlertDialog.Builder(this).setTitle(
					"请选择操作").setItems(m_strLPMFavorite, listener).create();
		} else {
			m_hAlertDlgLongMenu = new AlertDialog.Builder(this).setTitle(
					"请选择操作").setItems(m_strLongPressMenu, listener).create();
		}
		// Makes the dialog window 90 percent opaque.
		Window w = m_hAlertDlgLongMenu.getWindow();
		w.getAttributes().alpha = 0.9f;
		m_hAlertDlgLongMenu.show();

		return false;
	}

	/**
	 * When settings close, the preferences are reloaded. When Bluetooth is enabled successfully,
	 * discoverability is requested next.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		case REQUEST_SETTING_END:
			updatePreferences();
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				doBlueToothDiscoverable();
			} else {
				Toast.makeText(this, "蓝牙开启失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public String getCurrentPath() {
		return m_strCurrentPath;
	}

	public boolean getMultiFileChoose() {
		return m_bIsMultiFileChoose;
	}

	/**
	 * Returns the live array, so changes made through it reach this activity's selection.
	 */
	public boolean[] getSelectFiles() {
		return m_bArrFilePathsSelect;
	}

	public boolean getRootExploreStat() {
		return m_bIsRootExplore;
	}

	public boolean getImageFileSample() {
		return m_bIsImageFileSample;
	}

	public boolean getSearchStatus() {
		return m_bIsSearchStatus;
	}

	public boolean getFavoriteStatus() {
		return m_bIsFavoriteStatus;
	}

	/**
	 * Missing keys fall back to the defaults shown. Root mode is checked only if it was requested,
	 * and a failed check turns it off for this session without writing the preference back.
	 */
	private void loadPreferences() {
		m_bIsShowHiddenFile = m_hSPFileSettings.getBoolean(
				"showHiddenFileKey", false);
		m_bIsRootExplore = m_hSPFileSettings.getBoolean(
				"rootExploreKey", false);
		m_bIsImageFileSample = m_hSPFileSettings.getBoolean(
				"showImageFileSample", true);
		m_bIsFastScroll = m_hSPFileSettings.getBoolean(
				"showFastScroll", true);
		m_bIsToolbarTextShow = m_hSPFileSettings.getBoolean(
				"showToolbarText", false);
		m_bShowFavDefault = m_hSPFileSettings.getBoolean(
				"showFavoriteDefault", false);

		if (m_bIsRootExplore) {
			m_bIsRootExplore = doRootExplore();
		}
	}

	/**
	 * Re-listing the current folder applies hidden-file and root changes. Through
	 * ChangeToolBarByPath it also rebuilds the toolbar with the new text setting.
	 */
	private void updatePreferences() {
		loadPreferences();
		m_hFileListView.setFastScrollEnabled(m_bIsFastScroll);
		updateFileListInfo(m_strCurrentPath);
	}

	/**
	 * Returns false when the root check throws, as well as when it reports no root.
	 */
	private boolean doRootExplore() {

		boolean bIsRootExplore = false;
		try {
			// 判断手机是否已经ROOT，并获得最高权限
			if (LinuxUtilityCmd.isRoot(50)) {
				bIsRootExplore = true;
				Toast.makeText(this, "哦也！亲亲管理器已经获得最高权限！", Toast.LENGTH_LONG).show();
			} else {
				bIsRootExplore = false;
				Toast.makeText(this,
						"          获取ROOT权限失败！\n请确定您的ROOT权限已经破解！",
						Toast.LENGTH_LONG).show();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return bIsRootExplore;
	}

	// 获取菜单图标
	private SimpleAdapter getMenuImageAdapter(int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		if (m_bIsSearchStatus | m_bIsFavoriteStatus) {
			for (int i = 0; i < 2; i++) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("imageItem", imageResourceArray[i]);

				mData.add(mMap);
			}
		} else {
			for (int i = 0; i < imageResourceArray.length; i++) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("imageItem", imageResourceArray[i]);
				mData.add(mMap);
			}
		}

		SimpleAdapter mAdapter = new SimpleAdapter(this, mData,
				R.layout.toolbar, new String[] { "imageItem", },
				new int[] { R.id.imageItem, });

		return mAdapter;
	}

	// 获取菜单文字和图标
	private SimpleAdapter getMenuAdapter(String[] strNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		if (m_bIsSearchStatus | m_bIsFavoriteStatus) {
			for (int i = 0; i < 2; i++) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("itemImage", imageResourceArray[i]);
				mMap.put("itemText", strNameArray[i]);

				mData.add(mMap);
			}
		} else {
			for (int i = 0; i < imageResourceArray.length; i++) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("itemImage", imageResourceArray[i]);
				mMap.put("itemText", strNameArray[i]);

				mData.add(mMap);
			}
		}
		SimpleAdapter mAdapter = new SimpleAdapter(this, mData,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.imageViewItem, R.id.textViewItem, });

		return mAdapter;
	}

	private void initFileList() {
		m_hFileListView = getListView();
		m_hFileListView.setOnItemLongClickListener(this);
		m_hFileListView.setOnItemClickListener(this);
		m_hFileListView.setDividerHeight(0);
		m_hFileListView.setFastScrollEnabled(m_bIsFastScroll);
	}

	private void initToolbarInfo() {
		m_hGridViewToolbar = (GridView) findViewById(R.id.gridViewToolBar);
		m_hGridViewToolbar.setBackgroundResource(R.drawable.toolbar_background);
		// Six columns, one for each toolbar slot.
		m_hGridViewToolbar.setNumColumns(6);
		m_hGridViewToolbar.setGravity(Gravity.CENTER);
		m_hGridViewToolbar.setVerticalSpacing(10);
		m_hGridViewToolbar.setHorizontalSpacing(10);
		if (m_bIsToolbarTextShow) {
			m_hGridViewToolbar.setAdapter(getMenuAdapter(m_strArrToolbarName,
					m_nArrToolbarImageNormal));
		} else {
			m_hGridViewToolbar.setAdapter(getMenuImageAdapter(m_nArrToolbarImageNormal));
		}
	}

	// 改变底部工具栏的状态
	private void doToolBarInfoChange(int nNewToolbarChange) {

		switch (nNewToolbarChange) {
		// m_bIsFavorite is false here, so slot 5 becomes the mount toggle. ChangeToolBarByPath
		// then sets its icon through MOUNT_READ or MOUNT_RW.
		case TOOLBAR_STATUS_ROOT:
			m_bIsRootDirectory = true;
			m_bIsFavorite = false;
			m_nArrToolbarImageNormal[0] = R.drawable.toolbar_root;
			m_strArrToolbarName[0] = "根目录";
			break;
		case TOOLBAR_STATUS_SDCARD:
			m_bIsRootDirectory = false;
			m_bIsFavorite = true;
			m_nArrToolbarImageNormal[0] = R.drawable.toolbar_sdcard;
			m_strArrToolbarName[0] = "卡目录";
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_favorite;
			m_strArrToolbarName[5] = "书签";
			break;
		// Slot 3 becomes Paste, handled through m_bIsSinglePasteIcon. Slot 4 becomes Undo, which
		// returns to SINGLE_SELECT.
		case TOOLBAR_STATUS_PASTE:
			m_bIsMultiFileChoose = false;
			m_bIsSinglePasteIcon = true;
			m_bIsMultiPasteIcon = false;
			m_nArrToolbarImageNormal[3] = R.drawable.toolbar_paste;
			m_strArrToolbarName[3] = "粘贴";
			m_nArrToolbarImageNormal[4] = R.drawable.toolbar_undo;
			m_strArrToolbarName[4] = "撤销";
			break;
		case TOOLBAR_STATUS_SINGLE_SELECT:
			m_bIsMultiFileSelectall = false;
			m_bIsMultiFileChoose = false;
			m_bIsSinglePasteIcon = false;
			m_bIsMultiPasteIcon = false;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_up;
			m_strArrToolbarName[1] = "上一级";
			m_nArrToolbarImageNormal[2] = R.drawable.toolbar_foldernew;
			m_strArrToolbarName[2] = "新建";
			m_nArrToolbarImageNormal[3] = R.drawable.toolbar_select;
			m_strArrToolbarName[3] = "单选";
			m_nArrToolbarImageNormal[4] = R.drawable.toolbar_bluetooth;
			m_strArrToolbarName[4] = "蓝牙";
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_favorite;
			m_strArrToolbarName[5] = "书签";
			break;
		case TOOLBAR_STATUS_MULTI_SELECT:
			m_bIsMultiFileSelectall = true;
			m_bIsMultiFileChoose = true;
			m_bIsSinglePasteIcon = false;
			m_bIsMultiPasteIcon = false;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_copy;
			m_strArrToolbarName[1] = "复制";
			m_nArrToolbarImageNormal[2] = R.drawable.toolbar_cut;
			m_strArrToolbarName[2] = "剪切";
			m_nArrToolbarImageNormal[3] = R.drawable.toolbar_select_focus;
			m_strArrToolbarName[3] = "多选";
			m_nArrToolbarImageNormal[4] = R.drawable.toolbar_selectall;
			m_strArrToolbarName[4] = "全选";
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_recycle;
			m_strArrToolbarName[5] = "删除";
			break;
		// Slot 4 becomes Paste. Slots 3 and 5 keep what multi-select gave them until the next
		// status changes them. m_bIsMultiFileSelectall stays set, but slot 4 checks
		// m_bIsMultiPasteIcon first.
		case TOOLBAR_STATUS_MULTIFILES_PASTE:
			m_bIsMultiFileChoose = false;
			m_bIsSinglePasteIcon = false;
			m_bIsMultiPasteIcon = true;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_up;
			m_strArrToolbarName[1] = "上一级";
			m_nArrToolbarImageNormal[2] = R.drawable.toolbar_foldernew;
			m_strArrToolbarName[2] = "新建";
			m_nArrToolbarImageNormal[4] = R.drawable.toolbar_paste;
			m_strArrToolbarName[4] = "粘贴";
			break;
		case TOOLBAR_STATUS_MULTIFILES_PASTE_END:
			m_bIsMultiFileSelectall = false;
			m_bIsMultiFileChoose = false;
			m_bIsSinglePasteIcon = false;
			m_bIsMultiPasteIcon = false;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_up;
			m_strArrToolbarName[1] = "上一级";
			m_nArrToolbarImageNormal[2] = R.drawable.toolbar_foldernew;
			m_strArrToolbarName[2] = "新建";
			m_nArrToolbarImageNormal[3] = R.drawable.toolbar_select;
			m_strArrToolbarName[3] = "单选";
			m_nArrToolbarImageNormal[4] = R.drawable.toolbar_bluetooth;
			m_strArrToolbarName[4] = "蓝牙";
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_favorite;
			m_strArrToolbarName[5] = "书签";
			break;
		case TOOLBAR_STATUS_MOUNT_READ:
			m_bIsMountRW = false;
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_file_r;
			m_strArrToolbarName[5] = "只读";
			break;
		case TOOLBAR_STATUS_MOUNT_RW:
			m_bIsMountRW = true;
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_file_rw;
			m_strArrToolbarName[5] = "读写";
			break;
		case TOOLBAR_STATUS_FAVORITE:
			m_bIsFavorite = true;
			m_nArrToolbarImageNormal[5] = R.drawable.toolbar_favorite;
			m_strArrToolbarName[5] = "书签";
			break;
		// With the status flag set, both adapter builders show only two cells, and slot 1 becomes
		// Back.
		case TOOLBAR_STATUS_SEARCH_BACK:
			m_bIsSearchStatus = true;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_back;
			m_strArrToolbarName[1] = "返回";
			break;
		case TOOLBAR_STATUS_FAVORITE_BACK:
			m_bIsFavoriteStatus = true;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_back;
			m_strArrToolbarName[1] = "返回";
			break;
		// Clears both view flags, so the full six-slot toolbar comes back.
		case TOOLBAR_STATUS_LEVEL_UP:
			m_bIsSearchStatus = false;
			m_bIsFavoriteStatus = false;
			m_nArrToolbarImageNormal[1] = R.drawable.toolbar_up;
			m_strArrToolbarName[1] = "上一级";
			break;
		default:
			;
		}
		
		if (m_bIsToolbarTextShow) {
			m_hGridViewToolbar.setAdapter(getMenuAdapter(m_strArrToolbarName,
					m_nArrToolbarImageNormal));
		} else {
			m_hGridViewToolbar.setAdapter(getMenuImageAdapter(m_nArrToolbarImageNormal));
		}
	}

	/**
	 * What each slot does depends on the mode flags, checked in the order written. The toolbar
	 * icons are kept in step by doToolBarInfoChange.
	 */
	private void initToolbarListener() {
		m_hGridViewToolbar.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int nPosition, long id) {
				switch (nPosition) {
				// Bookmark mode is left first so that the toolbar shows all slots again before the
				// new folder is listed.
				case 0:
					if (m_bIsRootDirectory) {
						if (m_bIsFavoriteStatus) {
							doToolBarInfoChange(TOOLBAR_STATUS_LEVEL_UP);
						}
						doToolBarInfoChange(TOOLBAR_STATUS_SDCARD);
						updateFileListInfo(m_strSDCardPath);
					} else {
						if (m_bIsFavoriteStatus) {
							doToolBarInfoChange(TOOLBAR_STATUS_LEVEL_UP);
						}
						doToolBarInfoChange(TOOLBAR_STATUS_ROOT);
						updateFileListInfo(m_strRootPath);
					}
					break;
				// In multi-select, slot 1 is Copy: it records the selection and switches to paste
				// mode. Otherwise it goes up one level, which also leaves search and bookmark
				// views.
				case 1:
					if (m_bIsMultiFileChoose) {
						copyMultiFilePrepare(false);
						doToolBarInfoChange(TOOLBAR_STATUS_MULTIFILES_PASTE);
					} else {
						doUpLevelFileList();
					}
					break;
				case 2:
					if (m_bIsMultiFileChoose) {
						copyMultiFilePrepare(true);
						doToolBarInfoChange(TOOLBAR_STATUS_MULTIFILES_PASTE);
					} else {
						m_hFileOperation.createFolder();
					}
					break;
				// The checks run in this order: single paste, leave multi-select, or enter
				// multi-select with a new all-false array sized to the current list.
				case 3:
					if (m_bIsSinglePasteIcon) {
						doPasteFile();
					} else if (m_bIsMultiFileChoose) {
						doToolBarInfoChange(TOOLBAR_STATUS_SINGLE_SELECT);
						m_hFileAdapter.notifyDataSetChanged();
					} else {
						m_bArrFilePathsSelect = new boolean[m_arrFilePaths
								.size()];
						doToolBarInfoChange(TOOLBAR_STATUS_MULTI_SELECT);
						m_hFileAdapter.notifyDataSetChanged();
					}
					break;
				// The checks run in this order: multi paste, undo a single paste, select all (only
				// after MULTI_SELECT set it), and Bluetooth.
				case 4:
					if (m_bIsMultiPasteIcon) {
						doMultiPasteFiles();
					} else if (m_bIsSinglePasteIcon) {
						doToolBarInfoChange(TOOLBAR_STATUS_SINGLE_SELECT);
					} else if (m_bIsMultiFileSelectall) {
						doFileSelectall();
					} else {
						doBlueToothProcess();
					}
					break;

				// The checks run in this order: delete the selection, open bookmarks, remount
				// read-only, or remount read-write. m_bIsMountSystem picks the system path over
				// the root path. The toolbar resets as soon as the delete dialog opens, before the
				// user answers.
				case 5:
					if (m_bIsMultiFileChoose) {
						doDeleteFileList();
						doToolBarInfoChange(TOOLBAR_STATUS_MULTIFILES_PASTE_END);
					} else if (m_bIsFavorite) {
						ShowFavoriteList();
					} else if (m_bIsMountRW) {
						if (m_bIsMountSystem) {
							LinuxUtilityCmd.mountSystemPathToRW(false);
						} else {
							LinuxUtilityCmd.mountRootPathToRW(false);
						}
						doToolBarInfoChange(TOOLBAR_STATUS_MOUNT_READ);
					} else {
						if (m_bIsRootExplore) {
							if (m_bIsMountSystem) {
								LinuxUtilityCmd.mountSystemPathToRW(true);
							} else {
								LinuxUtilityCmd.mountRootPathToRW(true);
							}
							doToolBarInfoChange(TOOLBAR_STATUS_MOUNT_RW);
						} else {
							Toast.makeText(MainActivity.this, "权限不足，请先开启ROOT！",
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				default:
					;
				}
			}
		});
	}

	/**
	 * Built once and reused with show and hide. It sits at the bottom, 90 percent opaque.
	 */
	private void initMenuInfo() {
		m_hViewMenu = View.inflate(this, R.layout.gridview_menu, null);
		m_hAlertDlgMenu = new AlertDialog.Builder(this).create();
		Window w = m_hAlertDlgMenu.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lp.alpha = 0.9f;
		m_hAlertDlgMenu.setView(m_hViewMenu);
		m_hGridViewMenu = (GridView) m_hViewMenu
				.findViewById(R.id.gridViewMenu);
		m_hGridViewMenu.setNumColumns(3);
		m_hGridViewMenu.setGravity(Gravity.CENTER);
		m_hGridViewMenu.setAdapter(getMenuAdapter(m_strArrMenuName,
				m_nArrMenuImage));
		m_hGridViewMenu.setSelector(R.drawable.menu_itembg_pressed);
	}

	private void initMenuInfoListener() {
		m_hGridViewMenu.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int nPosition, long id) {
				switch (nPosition) {
				case UCT_OP_MENU_SETTINGS:
					startActivityForResult(new Intent(MainActivity.this,
							SettingsActivity.class), REQUEST_SETTING_END);
					break;
				case UCT_OP_MENU_CREATE:
					m_hFileOperation.createFolder();
					break;
				case UCT_OP_MENU_FAVORITE:
					ShowFavoriteList();
					break;
				case UCT_OP_MENU_SEARCH:
					onSearchRequested();
					break;
				case UCT_OP_MENU_UNDO:
					doToolBarInfoChange(TOOLBAR_STATUS_SINGLE_SELECT);
					m_hFileAdapter.notifyDataSetChanged();
					break;
				// Exit is refused while a hidden copy's notification is showing. Otherwise the
				// service is stopped, and onDestroy then unbinds it.
				case UCT_OP_MENU_EXIT:
					if (m_hNotificationManager != null) {
						Toast.makeText(
								MainActivity.this,
								getString(R.string.info_cant_exit_copying),
								Toast.LENGTH_LONG).show();
					} else {
						doStopFileCtrlSrv();
						finish();
					}

					break;
				default:
					;
				}

				// The menu dialog closes after every pick.
				m_hAlertDlgMenu.hide();
			}
		});
	}

	/**
	 * Builds a new dialog on each call. The style is chosen in this order: search, delete, move,
	 * copy. Only copy gets a determinate bar, with nMaxProgress as its maximum. Setting it not
	 * cancelable keeps Back from closing it.
	 */
	private void initProgressDialog(int nMaxProgress) {
		m_hFileCtrlProgress = new ProgressDialog(MainActivity.this);
		m_hFileCtrlProgress.setCancelable(false);
		if (m_bIsSearchStatus) {
			m_hFileCtrlProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_hFileCtrlProgress.setIndeterminate(true);
			m_hFileCtrlProgress.setTitle(R.string.search_file_process);
		} else if (m_bIsDeleteFile) {
			m_hFileCtrlProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_hFileCtrlProgress.setIndeterminate(true);
			m_hFileCtrlProgress.setTitle(R.string.delete_file_processing);
		} else if (m_bIsMoveFile) {
			m_hFileCtrlProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_hFileCtrlProgress.setIndeterminate(true);
			m_hFileCtrlProgress.setTitle(R.string.cut_file_processing);
		} else {
			m_hFileCtrlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_hFileCtrlProgress.setMax(nMaxProgress);
			m_hFileCtrlProgress.setTitle(R.string.copy_file_processing);
		}

		// Only copy and cut get a hide button. Hiding the dialog posts the copy notification if
		// none is showing yet. The button closes the dialog by itself; a hide() here would leave
		// its window invisible when onResume shows it again.
		if (!m_bIsDeleteFile && !m_bIsSearchStatus) {
			m_hFileCtrlProgress.setButton(
					getString(R.string.btn_text_hide),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (m_hNotificationManager == null) {
								notificationByCopying();
							}
						}
					});
		}		
	}

	/**
	 * Notification id 0 matches the cancel in endCopyNotification. Tapping the notification opens
	 * MainActivity. A non-null manager also marks that a copy is hidden.
	 */
	private void notificationByCopying() {
		m_hNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		PendingIntent hPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		Notification hNotification = new Notification();
		hNotification.icon = R.drawable.icon;
		hNotification.tickerText = "亲亲管理器正在复制文件";
		hNotification.defaults = Notification.DEFAULT_SOUND;
		hNotification.setLatestEventInfo(this, "亲亲管理器提示",
				"正在复制文件，请稍等....", hPendingIntent);
		m_hNotificationManager.notify(0, hNotification);
	}

	/**
	 * Called when a copy or cut ends. A non-null manager means the copy notification with id 0 is
	 * showing. Setting it back to null tells onResume and the exit menu item that no copy is hidden.
	 */
	private void endCopyNotification() {
		if (m_hNotificationManager != null) {
			m_hNotificationManager.cancel(0);
			m_hNotificationManager = null;
		}
		m_bIsCopyNow = false;
	}

	/**
	 * Records the source folder and keeps references to its list and selection at the moment Copy
	 * or Cut is pressed in multi-select.
	 */
	private void copyMultiFilePrepare(boolean bIsMoveFile) {
		m_strOldFilePath = m_strCurrentPath;
		m_bIsMoveFile = bIsMoveFile;
		m_bArrFilePathsSelectToMove = m_bArrFilePathsSelect;
		m_arrFilePathsToProcess = m_arrFilePaths;
	}

	// 服务操作状态：1 复制，2 剪切，3 删除
	private void doMultiPasteFiles() {
		if (m_strOldFilePath.compareTo(m_strCurrentPath) == 0) {
			Toast.makeText(this, getString(R.string.info_invalid_path),
					Toast.LENGTH_LONG).show();
		} else {
			doToolBarInfoChange(TOOLBAR_STATUS_MULTIFILES_PASTE_END);
			if (m_bIsMoveFile) {
				doStartFileCtrlSrv(m_arrFilePathsToProcess, m_strCurrentPath,
						m_bArrFilePathsSelectToMove, FileOperationService.FILE_CTRL_CUT);
			} else {
				doStartFileCtrlSrv(m_arrFilePathsToProcess, m_strCurrentPath,
						m_bArrFilePathsSelectToMove, FileOperationService.FILE_CTRL_COPY);
			}
		}
	}

	/**
	 * Called from the long-press menu. The source's full path is paired with the cut-or-copy
	 * choice.
	 */
	private void moveFilePrepare(UctFile hFile, boolean bIsFileMove) {
		m_bIsMoveFile = bIsFileMove;
		m_strOldFilePath = hFile.getPath();
		doToolBarInfoChange(TOOLBAR_STATUS_PASTE);
	}

	/**
	 * The parent of the source is compared with the current folder. For example, source
	 * "/sdcard/a/x.txt" and current "/sdcard/b" give the target "/sdcard/b/x.txt". If that file
	 * exists, a dialog offers overwrite, keep both (coexist set to true) or cancel. Otherwise the
	 * job starts at once.
	 */
	private void doPasteFile() {
		UctFile hSrcFilePath = new UctFile(m_strOldFilePath, m_bIsRootExplore);
		String strSrcFilePath = hSrcFilePath.getParent();

		if (strSrcFilePath.compareTo(m_strCurrentPath) == 0) {
			Toast.makeText(this, getString(R.string.info_invalid_path),
					Toast.LENGTH_LONG).show();
		} else {
			String strFileName = hSrcFilePath.getName();
			String strFilePath = m_strCurrentPath + File.separator + strFileName;

			doToolBarInfoChange(TOOLBAR_STATUS_SINGLE_SELECT);

			m_strMoveFileName = strFileName;

			UctFile hTarFilePath = new UctFile(strFilePath, m_bIsRootExplore);

			m_arrFilePathsToProcess = new ArrayList<String>();
			m_arrFilePathsToProcess.add(m_strOldFilePath);
			if (hTarFilePath.exists()) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.title_tip))
						.setMessage(getString(R.string.info_file_exist_overwrite))
						.setPositiveButton(getString(R.string.btn_text_overwirte), 
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,	int which) {
										if (m_bIsMoveFile) {
											doStartFileCtrlSrv(
													m_arrFilePathsToProcess,
													m_strCurrentPath, m_bArrFilePathsSelect,
													FileOperationService.FILE_CTRL_CUT);
										} else {
											doStartFileCtrlSrv(
													m_arrFilePathsToProcess,
													m_strCurrentPath, m_bArrFilePathsSelect,
													FileOperationService.FILE_CTRL_COPY);
										}	
									}				
								})
								.setNeutralButton(getString(R.string.btn_text_coexist),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,
													int which) {
												if (m_bIsMoveFile) {
													doStartFileCtrlSrv(
															m_arrFilePathsToProcess,
															m_strCurrentPath,
															m_bArrFilePathsSelect,
															FileOperationService.FILE_CTRL_CUT,
															true);
												} else {
													doStartFileCtrlSrv(
															m_arrFilePathsToProcess,
															m_strCurrentPath,
															m_bArrFilePathsSelect,
															FileOperationService.FILE_CTRL_COPY,
															true);
												}
											}
										})
										.setNegativeButton(R.string.btn_text_cancel, null)
										.show();
			} else {
				if (m_bIsMoveFile) {
					doStartFileCtrlSrv(m_arrFilePathsToProcess,
							m_strCurrentPath, m_bArrFilePathsSelect,
							FileOperationService.FILE_CTRL_CUT);
				} else {
					doStartFileCtrlSrv(m_arrFilePathsToProcess,
							m_strCurrentPath, m_bArrFilePathsSelect,
							FileOperationService.FILE_CTRL_COPY);
				}
			}
		}
	}

	/**
	 * The positive slot holds Cancel and does nothing. The negative slot holds Delete, which sends
	 * a one-item list to the service.
	 */
	public void doDeleteFile(final UctFile hFile) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.title_tip))
				.setMessage("是否删除 \"" + hFile.getName() + "\"?")
				.setPositiveButton(getString(R.string.btn_text_cancel), null)
				.setNegativeButton(getString(R.string.btn_text_delete),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								m_arrFilePathsToProcess = new ArrayList<String>();
								m_arrFilePathsToProcess.add(hFile.getPath());
								doStartFileCtrlSrv(m_arrFilePathsToProcess,
										FileOperationService.FILE_CTRL_DELETE);
							}
						}).show();
	}

	/**
	 * Cancel re-lists the folder, which drops the checkboxes. Delete sends the whole current list
	 * with the selection flags and no target.
	 */
	public void doDeleteFileList() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_tip))
				.setMessage(getString(R.string.info_delete_files))
				.setPositiveButton(getString(R.string.btn_text_cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								updateFileListInfo(m_strCurrentPath);
							}
						})
				.setNegativeButton(getString(R.string.btn_text_delete),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								m_arrFilePathsToProcess = m_arrFilePaths;
								doStartFileCtrlSrv(m_arrFilePathsToProcess,
										null, m_bArrFilePathsSelect,
										FileOperationService.FILE_CTRL_DELETE);
							}
						}).show();
	}

	/**
	 * The substring tests run in this order. Any path containing "sdcard" wins. Then any path
	 * containing "/system" gets the system mount state. Then exactly "/" gets the root toolbar and
	 * the rootfs state. Anything else, such as "/data", gets the bookmark button. For example,
	 * "/sdcard/system" takes the first branch.
	 */
	public void ChangeToolBarByPath(String strFilePath) {
		// 底部状态改变
		if (strFilePath.contains("sdcard")) {
			doToolBarInfoChange(TOOLBAR_STATUS_SDCARD);
		} else if (strFilePath.contains("/system")) {
			m_bIsMountSystem = true;
			m_bIsMountRW = LinuxUtilityCmd.isSystemWrite();
			if (m_bIsMountRW) {
				doToolBarInfoChange(TOOLBAR_STATUS_MOUNT_RW);
			} else {
				doToolBarInfoChange(TOOLBAR_STATUS_MOUNT_READ);
			}
		} else if (strFilePath.equalsIgnoreCase("/")) {
			m_bIsMountSystem = false;
			doToolBarInfoChange(TOOLBAR_STATUS_ROOT);
			m_bIsMountRW = LinuxUtilityCmd.isRootfsWrite();
			if (m_bIsMountRW) {
				doToolBarInfoChange(TOOLBAR_STATUS_MOUNT_RW);
			} else {
				doToolBarInfoChange(TOOLBAR_STATUS_MOUNT_READ);
			}
		} else {
			doToolBarInfoChange(TOOLBAR_STATUS_FAVORITE);
		}
	}

	// 全选选中目录下所有文件
	public void doFileSelectall() {
		for (int i = 0; i < m_bArrFilePathsSelect.length; i++) {
			m_bArrFilePathsSelect[i] = true;
		}
		m_hFileAdapter.notifyDataSetChanged();
	}

	/**
	 * If the listing returns null, nothing changes except for a toast, so the previous folder
	 * stays shown. Otherwise the title, the current path, the parent path, the toolbar, the
	 * entries and the display order are all rebuilt. The display order is a case-insensitive sort,
	 * then folders before files, with hidden entries dropped unless the setting allows them.
	 */
	public void updateFileListInfo(String strFilePath) {
		UctFile hCurrentFile = new UctFile(strFilePath, m_bIsRootExplore);
		List<String> arrFilesInfo = hCurrentFile.listFiles();

		if (arrFilesInfo != null) {
			setTitle(strFilePath);
			m_strCurrentPath = strFilePath;

			if (!m_strCurrentPath.equals(m_strRootPath)) {
				// For example, "/sdcard" gives "/". The root itself gets "" instead.
				m_strUpLevelPath = new File(m_strCurrentPath).getParent();
			} else {
				m_strUpLevelPath = "";
			}

			ChangeToolBarByPath(strFilePath);

			m_arrFilePaths = new ArrayList<String>();
			m_arrStructFileInfo = new ArrayList<UctFile>();
			int i;
			for (i = 0; i < arrFilesInfo.size(); i++) {
				String strFileInfo = arrFilesInfo.get(i);
				UctFile hFile = new UctFile(m_strCurrentPath, strFileInfo,
						m_bIsRootExplore);
				m_arrStructFileInfo.add(hFile);
				m_arrFilePaths.add(hFile.getPath());
			}
			// The empty-folder text depends on the count before hidden entries are filtered out. A
			// folder holding only hidden files therefore shows an empty list without the text.
			if (m_arrStructFileInfo.size() == 0) {
				m_hTVNoFile.setVisibility(View.VISIBLE);
			} else {
				m_hTVNoFile.setVisibility(View.INVISIBLE);
			}

			// Sorting before the split keeps both groups alphabetical. For example, "b.txt",
			// "Docs/" and "a.txt" end up as Docs, a.txt, b.txt.
			Collections.sort(m_arrFilePaths,
					String.CASE_INSENSITIVE_ORDER);
			List<String> arrFileFolders = new ArrayList<String>();
			List<String> arrFiles = new ArrayList<String>();
			int nFileSize = m_arrFilePaths.size();

			for (i = 0; i < nFileSize; i++) {
				UctFile hFile = findInfoByPath(m_arrFilePaths.get(i),
						m_arrStructFileInfo);
				if (!m_bIsShowHiddenFile) {
					if (!hFile.isHidden()) {
						if (hFile.isDirectory()) {
							arrFileFolders.add(hFile.getPath());
						} else {
							arrFiles.add(hFile.getPath());
						}
					}
				} else {
					if (hFile.isDirectory()) {
						arrFileFolders.add(hFile.getPath());
					} else {
						arrFiles.add(hFile.getPath());
					}
				}
			}
			arrFileFolders.addAll(arrFiles);
			m_arrFilePaths = arrFileFolders;

			// The new array matches the new row count, so any earlier selection is dropped.
			m_bArrFilePathsSelect = new boolean[m_arrFilePaths.size()];
			m_hFileAdapter = new FileAdapter(this, m_arrFilePaths,
					m_arrStructFileInfo);
			setListAdapter(m_hFileAdapter);

		} else {
			if (m_bIsRootExplore) {
				Toast.makeText(this,
						getString(R.string.info_linkfolder_error),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.info_permission_denied),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Linear, exact match on the full path, so names that differ only in case stay apart.
	 * Returns null when nothing matches.
	 */
	public UctFile findInfoByPath(String strPath,
			List<UctFile> arrStructInfo) {
		for (int i = 0; i < arrStructInfo.size(); i++) {
			String strInfoPath = arrStructInfo.get(i).getPath();
			if (strPath.equals(strInfoPath)) {
				return arrStructInfo.get(i);
			}
		}
		return null;
	}

	/**
	 * Lists the parent and scrolls back to the remembered row, except after a search. At the root
	 * it only shows the custom toast. In both cases it ends by clearing the search and bookmark
	 * flags.
	 */
	private void doUpLevelFileList() {

		if (!m_strUpLevelPath.equals("")) {
			updateFileListInfo(m_strUpLevelPath);
			if (!m_bIsSearchStatus) {
				m_hFileListView.setSelection(m_nUpLevelFilePosition);
			}
		} else {
			// 自定义吐司,包括提示消息
			View hToastModel = getLayoutInflater().inflate(R.layout.toast_model,	null);
			TextView hTVInfo = (TextView) hToastModel.findViewById(R.id.textViewToastInfo);
			hTVInfo.setText(getString(R.string.info_rootdictionory));

			Toast toast = new Toast(this);
			toast.setView(hToastModel);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
		doToolBarInfoChange(TOOLBAR_STATUS_LEVEL_UP);
	}

	/**
	 * Set on every Bluetooth press. doBlueToothDiscoverable reads it, so doBlueToothProcess has to
	 * run first.
	 */
	BluetoothAdapter m_hBluetoothAdapter;

	/**
	 * A null adapter means the device has no Bluetooth. A disabled adapter triggers the system
	 * enable prompt, whose result arrives in onActivityResult. An enabled adapter gets a dialog to
	 * become discoverable, turn Bluetooth off, or cancel.
	 */
	public void doBlueToothProcess() {
		m_hBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (m_hBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.info_bluetooth_nosupport),
					Toast.LENGTH_LONG).show();
		} else {
			if (!m_hBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.title_tip))
						.setMessage(getString(R.string.info_send_choose))
						.setPositiveButton(
								getString(R.string.btn_text_discoverable),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										doBlueToothDiscoverable();
									}
								})
						.setNeutralButton(
								getString(R.string.btn_text_close),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										m_hBluetoothAdapter.disable();
									}
								})
						.setNegativeButton(
								getString(R.string.btn_text_cancel), null).show();
			}
		}
	}

	/**
	 * Requests discoverability only when it is not already on, for 300 seconds.
	 */
	public void doBlueToothDiscoverable() {
		if (m_hBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * The note is pre-filled with the file name. An empty note falls back to the path.
	 */
	public void addFavoritePrepare(UctFile hFile) {
		m_strCurrFavPath = hFile.getPath();
		final EditText hETFavoriteMemo = new EditText(this);
		hETFavoriteMemo.setText(hFile.getName());
		AlertDialog.Builder hFolderBuilder = new AlertDialog.Builder(MainActivity.this)
				.setTitle(getString(R.string.title_add_favorite))
				.setMessage("书签路径为:" + hFile.getPath() + "\n请添加书签备注。")
				.setView(hETFavoriteMemo)
				.setPositiveButton(getString(R.string.btn_text_create),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String strMemo = hETFavoriteMemo.getText().toString();
								if (strMemo.equals(""))	strMemo = m_strCurrFavPath;
								m_hFavoriteOper.addSingleFavorite(
										m_strCurrFavPath, strMemo);
								Toast.makeText(MainActivity.this,
										getString(R.string.info_favorite_add_done),
										Toast.LENGTH_LONG).show();
							}
						}).setNeutralButton(R.string.btn_text_cancel, null);

		hFolderBuilder.show();
	}

	/**
	 * The note is pre-filled with the existing memo. An empty note falls back to the path, and the
	 * list is rebuilt after the update.
	 */
	public void doModifyFavorite(UctFile hFile) {
		m_strCurrFavPath = hFile.getPath();
		final EditText hETFavoriteMemo = new EditText(this);
		hETFavoriteMemo.setText(hFile.getMemo());
		AlertDialog.Builder hFolderBuilder = new AlertDialog.Builder(MainActivity.this)
				.setTitle(getString(R.string.title_modify_favorite))
				.setMessage("书签路径为:" + hFile.getPath() + "\n请修改书签备注。")
				.setView(hETFavoriteMemo)
				.setPositiveButton(getString(R.string.btn_text_modify),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String strMemo = hETFavoriteMemo.getText().toString();		
								if (strMemo.equals("")) strMemo = m_strCurrFavPath;
								m_hFavoriteOper.updateSingleFavorite(
										m_strCurrFavPath, strMemo);
								ShowFavoriteList();
								Toast.makeText(MainActivity.this,
										getString(R.string.info_favorite_modify_done),
										Toast.LENGTH_LONG).show();
							}
						}).setNeutralButton(R.string.btn_text_cancel, null);

		hFolderBuilder.show();
	}
	
	/**
	 * Deletes without asking for confirmation, then rebuilds the bookmark list.
	 */
	public void doDeleteFavorite(UctFile hFile) {
		m_hFavoriteOper.deleteSingleFavorite(hFile.getPath());
		ShowFavoriteList();
	}
	
	/**
	 * Bookmark mode is set first so that the toolbar shows two cells. Paths and memos are fetched
	 * separately and paired by index, so both lists must have the same length and order. The up
	 * path points at the folder shown before.
	 */
	public void ShowFavoriteList() {
		doToolBarInfoChange(TOOLBAR_STATUS_FAVORITE_BACK);

		m_arrFilePaths = m_hFavoriteOper.getAllFavoriteByPath();
		List<String> arrStrFavMemo = m_hFavoriteOper.getAllFavoriteByMemo();

		m_arrStructFileInfo = new ArrayList<UctFile>();
		for (int i = 0; i < m_arrFilePaths.size(); i++) {
			UctFile hFile = new UctFile(m_arrFilePaths.get(i),	m_bIsRootExplore);
			hFile.setMemo(arrStrFavMemo.get(i));
			m_arrStructFileInfo.add(hFile);
		}

		String strFavoriteResult = String.format(
				getString(R.string.info_favorite_count),
				m_arrFilePaths.size());
		setTitle(strFavoriteResult);
		setListAdapter(new FileAdapter(this, m_arrFilePaths,
				m_arrStructFileInfo));
		m_strUpLevelPath = m_strCurrentPath;

		m_hTVNoFile.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only search intents are acted on. Any other action is ignored.
	 */
	private void handleIntent(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}

	}

	/**
	 * Saves the query to recent suggestions. It sets search mode before posting the start message,
	 * so the dialog gets the spinner style. The search itself runs on a new thread starting from
	 * the current folder.
	 */
	private void doMySearch(String query) {
		SearchRecentSuggestions hSearchSuggestion = new SearchRecentSuggestions(
				this, SearchSuggestionSampleProvider.AUTHORITY,
				SearchSuggestionSampleProvider.MODE);
		hSearchSuggestion.saveRecentQuery(query, null);

		m_strSearchKey = query;
		doToolBarInfoChange(TOOLBAR_STATUS_SEARCH_BACK);
		m_hMsgHandle.sendEmptyMessage(HANDLER_SEARCH_START);
		m_hThreadSearch = new Thread(new FileSearchThread());
		m_hThreadSearch.start();

	}

	/**
	 * Runs off the UI thread. It assigns m_arrFilePaths and then posts the finished message, and
	 * the handler reads that list on the UI thread.
	 */
	class FileSearchThread implements Runnable {

		public void run() {
			m_arrFilePaths = LinuxUtilityCmd.findKeyResult(m_strCurrentPath,
					m_strSearchKey, m_bIsRootExplore);
			m_hMsgHandle.sendEmptyMessage(HANDLER_SEARCH_FINISHED);
		}

	}

	/**
	 * Builds one entry per result path. The title shows the count, and the up path points at the
	 * folder that was searched.
	 */
	private void doMySearchCompleted() {
		m_arrStructFileInfo = new ArrayList<UctFile>();
		for (int i = 0; i < m_arrFilePaths.size(); i++) {
			UctFile hFile = new UctFile(m_arrFilePaths.get(i), m_bIsRootExplore);
			m_arrStructFileInfo.add(hFile);
		}

		String strFindResult = String.format(
				getString(R.string.info_searchfile_count), m_arrFilePaths.size());
		setTitle(strFindResult);
		setListAdapter(new FileAdapter(this, m_arrFilePaths,
				m_arrStructFileInfo));
		m_strUpLevelPath = m_strCurrentPath;
	}

	/**
	 * AUTHORITY and MODE must match what doMySearch and clearSearchHistory pass to
	 * SearchRecentSuggestions. DATABASE_MODE_QUERIES stores the query text only.
	 */
	public static class SearchSuggestionSampleProvider extends
			SearchRecentSuggestionsProvider {
		final static String AUTHORITY = "searchprovider";
		final static int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;

		public SearchSuggestionSampleProvider() {
			setupSuggestions(AUTHORITY, MODE);
		}
	}

	private void clearSearchHistory() {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				SearchSuggestionSampleProvider.AUTHORITY,
				SearchSuggestionSampleProvider.MODE);
		suggestions.clearHistory();
	}

	/**
	 * All job settings go to the bound service through setters before startService, so the service
	 * must already be connected. The coexist flag is passed in explicitly.
	 */
	void doStartFileCtrlSrv(List<String> arrStrSrcFilePath,
			String strTarFilePath, boolean[] bArrFilePathsSelect,
			int nFileCtrlStatus, boolean bIsFileCoexist) {
		m_hSrvFileOper.setRootStatus(m_bIsRootExplore);
		m_hSrvFileOper.setFileCoexist(bIsFileCoexist);
		m_hSrvFileOper.setFileOperStat(nFileCtrlStatus);
		m_hSrvFileOper.setArrayFiles(arrStrSrcFilePath, strTarFilePath);
		m_hSrvFileOper.setArrayFilesSelect(bArrFilePathsSelect);
		startService(new Intent(this, FileOperationService.class));
	}

	/**
	 * This form pastes under the files' own names, without the New_ prefix.
	 */
	void doStartFileCtrlSrv(List<String> arrStrSrcFilePath,
			String strTarFilePath, boolean[] bArrFilePathsSelect, int nFileCtrlStatus) {
		m_hSrvFileOper.setRootStatus(m_bIsRootExplore);
		m_hSrvFileOper.setFileCoexist(false);
		m_hSrvFileOper.setFileOperStat(nFileCtrlStatus);
		m_hSrvFileOper.setArrayFiles(arrStrSrcFilePath, strTarFilePath);
		m_hSrvFileOper.setArrayFilesSelect(bArrFilePathsSelect);
		startService(new Intent(this, FileOperationService.class));
	}

	/**
	 * The delete form sets only root status, the operation and the source list.
	 */
	void doStartFileCtrlSrv(List<String> arrStrSrcFilePath, int nFileCtrlStatus) {
		m_hSrvFileOper.setRootStatus(m_bIsRootExplore);
		m_hSrvFileOper.setFileOperStat(nFileCtrlStatus);
		m_hSrvFileOper.setArrayFiles(arrStrSrcFilePath);
		startService(new Intent(this, FileOperationService.class));
	}

	void doStopFileCtrlSrv() {
		stopService(new Intent(this, FileOperationService.class));
	}

	void doBindFileCtrlSrv() {
		bindService(new Intent(this, FileOperationService.class),
				m_hSrvConnection, Context.BIND_AUTO_CREATE);
	}

	void doUnbindFileCtrlSrv() {
		unbindService(m_hSrvConnection);
	}

}
