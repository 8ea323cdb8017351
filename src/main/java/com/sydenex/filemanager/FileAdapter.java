/*
 * Fills each row of a file list with an icon, a display name and an info line, working from a list
 * of path strings and a matching list of UctFile records. getView inflates a row, finds the record
 * whose path matches the row's string, and then chooses the name, info text and icon according to
 * flags read from MainActivity (favorites, search, multi-select and image preview). Icon bitmaps
 * are decoded once in the constructor and shared by every row. Image and APK rows can have their
 * icon replaced later through AsyncImageLoader, which finds the row again by a view tag holding
 * the file path. The same class also offers helpers that count, total and format file sizes and
 * dates.
 */
package com.sydenex.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Row count and items come from the name list alone, so every name in it needs a UctFile with the
 * same path (ignoring case) in the info list.
 */
class FileAdapter extends BaseAdapter {
	
	/**
	 * Gives access to the mode flags, the selection array and the ListView that async icon
	 * callbacks search.
	 */
	private MainActivity m_hMainAct;
	private ListView m_hLVFileList;
	protected LayoutInflater m_hInflater;
	private List<String> m_arrStrFileName;
	private List<UctFile> m_arrStructFileInfos;
	/**
	 * Refreshed from MainActivity on each getView call, and indexed by row position.
	 */
	private boolean[] m_bArrFilePathsSelect;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * These three hold the widgets of the row currently being built; setMultiFileSelectColor reads
	 * them, so they must be assigned before it runs.
	 */
	private ImageView m_hIVFileIcon;
	private TextView m_hTVFileName;
	private TextView m_hTVFileInfo;	
	/**
	 * Icons decoded from resources once in the constructor and reused by every row, so no row
	 * decodes a bitmap of its own.
	 */
	private	Bitmap m_hbDevice;
	private	Bitmap m_hbDevFolder;		
	private	Bitmap m_hbFolder;	
	private	Bitmap m_hbRootFolder;
	private	Bitmap m_hbDataFolder;
	private	Bitmap m_hbSystemFolder;
	private	Bitmap m_hbSdcardFolder;
	private	Bitmap m_hbEtcFolder;	
	private	Bitmap m_hbSbinFolder;
	
	private	Bitmap m_hbDownloadFolder;
	private	Bitmap m_hbFontsFolder;
	private	Bitmap m_hbMoviesFolder;
	private	Bitmap m_hbMusicFolder;
	private	Bitmap m_hbPhotosFolder;
	private	Bitmap m_hbDocumentsFolder;
	
	private	Bitmap m_hbImage;
	private	Bitmap m_hbAudio;
	private	Bitmap m_hbVideo;	
	private	Bitmap m_hbApk;
	private	Bitmap m_hbTxt;
	private	Bitmap m_hbZip;
	private	Bitmap m_hbPdf;
	private	Bitmap m_hbDB;
	private	Bitmap m_hbDoc;
	private	Bitmap m_hbXls;
	private	Bitmap m_hbXml;
	private	Bitmap m_hbLog;
	private	Bitmap m_hbTtf;
	private	Bitmap m_hbSwf;
	private	Bitmap m_hbUmd;
	private	Bitmap m_hbOthers;

	/**
	 * Wraps one inflated row and looks up each child widget with findViewById on first request
	 * only, keeping the result for later calls.
	 */
	public class ViewCache {
		private View baseView;
		private ImageView hIVFileIcon  = null;
		private TextView hTVFileName = null;
		private TextView hTVFileInfo = null;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public ImageView getIVFileIcon() {
			if (hIVFileIcon == null)		
				hIVFileIcon = (ImageView) baseView.findViewById(R.id.imageViewChilds);
			return hIVFileIcon;
		}
		
		public TextView getTVFileName() {  
		 	if (hTVFileName == null)
				hTVFileName = (TextView) baseView.findViewById(R.id.textViewFileNames);
		   	return hTVFileName; 
		}
		
		public TextView getTVFileInfo() {          
			if (hTVFileInfo == null)
				hTVFileInfo = (TextView) baseView.findViewById(R.id.textViewFileInfo);
			return hTVFileInfo;
		}
	}
	
	/**
	 * The two resource loaders run first so that every icon field is filled before any row can be
	 * drawn; the ListView is fetched here because the async icon callbacks need it later.
	 */
	public FileAdapter(MainActivity hMainAct, List<String> arrStrFileName, List<UctFile> arrStructFileInfos) {		
		initLoadFolderRes(hMainAct);
		initLoadFileRes(hMainAct);
		this.m_hInflater = LayoutInflater.from(hMainAct);
		this.m_hMainAct = hMainAct;
		this.m_arrStrFileName = arrStrFileName;
		this.m_arrStructFileInfos = arrStructFileInfos;
		this.asyncImageLoader = new AsyncImageLoader();
		this.asyncImageLoader.setMainAct(m_hMainAct);
		m_hLVFileList = m_hMainAct.getListView();
	}
	
	@Override
	public int getCount() {
		return m_arrStrFileName.size();
	}
	
	@Override
	public Object getItem(int nPosition) {
		return m_arrStrFileName.get(nPosition);
	}
	
	@Override
	public long getItemId(int nPosition) {
		return nPosition;
	}
	
	@Override
	public View getView(int nPosition, View hView, ViewGroup hViewgroup) {
		LayoutInflater hInflater = (LayoutInflater) m_hMainAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View hViewRow = hInflater.inflate(R.layout.list_child, null);     
        ViewCache hViewCache = new ViewCache(hViewRow);
        // The widget fields are assigned before setMultiFileSelectColor is called, because that
        // method colors these fields.
        m_hIVFileIcon = hViewCache.getIVFileIcon();
        m_hTVFileName = hViewCache.getTVFileName(); 
        m_hTVFileInfo = hViewCache.getTVFileInfo(); 
        setMultiFileSelectColor(nPosition);
		// The match is by path with case ignored; if no record matches, the result is null.
		UctFile hFileInfo = findInfoByPath(m_arrStrFileName.get(nPosition), m_arrStructFileInfos);
		
	    // In favorites mode the name line shows the record's memo in place of its file name;
	    // otherwise a link shows its link name.
	    if (m_hMainAct.getFavoriteStatus()) {	  	
	    	m_hTVFileName.setText(hFileInfo.getMemo());
	    } else {
    		if (hFileInfo.isLink())
    		    m_hTVFileName.setText(hFileInfo.getLinkName());
    	    else
    	    	m_hTVFileName.setText(hFileInfo.getName());	
    	}
		// Search mode is tested before favorites mode, so with both flags set the info line shows
		// the parent folder. Favorites mode alone shows the full path, and the normal mode builds
		// sizes and dates in setFileInfo.
		if (m_hMainAct.getSearchStatus())
			m_hTVFileInfo.setText(hFileInfo.getParent());
		else if (m_hMainAct.getFavoriteStatus())
			m_hTVFileInfo.setText(hFileInfo.getPath());
		else
			setFileInfo(hFileInfo, m_hTVFileInfo);
    	// A character device is tested before isDirectory, so it gets the device icon even if the
    	// directory test would also pass.
    	if (hFileInfo.isCharDevice()) 
    		customDeviceIcon(m_hIVFileIcon);  
	    else if (hFileInfo.isDirectory()) 
			customFolderIcon(hFileInfo, m_hIVFileIcon); 
		else 
			customFileIcon(hFileInfo, m_hIVFileIcon);
	    return (hViewRow);
	}	

	/**
	 * Builds the info line. A few fixed mount paths (matched whole, case ignored) get capacity,
	 * used and free figures from LinuxUtilityCmd. Directories and links get modified time and
	 * permissions, and other files get size, modified time and permissions.
	 */
	public void setFileInfo(UctFile hFile, TextView hTVInfo) {
		long[] nSDCardSpaces;
		String strFileInfo; 
	
		if (hFile.getPath().equalsIgnoreCase("/mnt/sdcard")) {
			// Each of the three array values is multiplied by 1024 before formatting; a value of
			// 2048, for example, becomes 2097152 and shows as 2.00 MB.
			nSDCardSpaces = LinuxUtilityCmd.getSDCardSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.getPath().equalsIgnoreCase("/system")) {
			nSDCardSpaces = LinuxUtilityCmd.getSystemSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.getPath().equalsIgnoreCase("/data")) {
			nSDCardSpaces = LinuxUtilityCmd.getDataSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.getPath().equalsIgnoreCase("/cache")) {
			nSDCardSpaces = LinuxUtilityCmd.getCacheSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		}  else if (hFile.getPath().equalsIgnoreCase("/dev")) {
			nSDCardSpaces = LinuxUtilityCmd.getDevSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.getPath().equalsIgnoreCase("/pds")) {
			nSDCardSpaces = LinuxUtilityCmd.getPdsSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.getPath().equalsIgnoreCase("/preinstall")) {
			nSDCardSpaces = LinuxUtilityCmd.getPreinstallSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.getPath().equalsIgnoreCase("/tmp")) {
			nSDCardSpaces = LinuxUtilityCmd.getTmpSpaceInfo();
			strFileInfo = "容量：" + getFileFriendlySize(nSDCardSpaces[0] * 1024);
			strFileInfo += "  已用：" +  getFileFriendlySize(nSDCardSpaces[1] * 1024);
			strFileInfo += "  剩余：" + getFileFriendlySize(nSDCardSpaces[2] * 1024);
			hTVInfo.setText(strFileInfo);
		} else if (hFile.isDirectory()) {
			strFileInfo = hFile.lastModified();
			strFileInfo += "   " + hFile.getPermission();
			hTVInfo.setText(strFileInfo);
		} else if (!hFile.isLink()) {
			strFileInfo = getFileFriendlySize(hFile.length());	
			strFileInfo += "   " +  hFile.lastModified();
			strFileInfo += "   " + hFile.getPermission();
			hTVInfo.setText(strFileInfo);			
		} else {
			strFileInfo = hFile.lastModified();
			strFileInfo += "   " + hFile.getPermission();
			hTVInfo.setText(strFileInfo);			
		}		
	}	
	
	public void customDeviceIcon(ImageView hIV) {
		hIV.setImageBitmap(m_hbDevice);
	}
	
	/**
	 * Scans the list from the start and returns the first record whose path equals strPath with
	 * case ignored; an empty list or no match returns null.
	 */
	public UctFile findInfoByPath(String strPath, List<UctFile> arrStructInfo) {
		for (int i = 0; i < arrStructInfo.size(); i++) {
			String strInfoPath = arrStructInfo.get(i).getPath();
			if (strPath.equalsIgnoreCase(strInfoPath)) 
				return arrStructInfo.get(i);
		}
		return null;
	}
	
	/**
	 * Green marks a selected row while multi-select is on. In every other case the colors are set
	 * back to the default white and yellow, which matters if the widgets were green before.
	 */
	private void setMultiFileSelectColor(int nPosition) {
		m_bArrFilePathsSelect = m_hMainAct.getSelectFiles();
		if (m_hMainAct.getMultiFileChoose()) {
			if (m_bArrFilePathsSelect[nPosition]) {
				m_hIVFileIcon.setColorFilter(Color.GREEN);
				m_hTVFileName.setTextColor(Color.GREEN);
				m_hTVFileInfo.setTextColor(Color.GREEN);
			} else {
				// A color filter of 0 is set here to clear the green tint.
				m_hIVFileIcon.setColorFilter(0);
				m_hTVFileName.setTextColor(Color.WHITE);
				m_hTVFileInfo.setTextColor(Color.YELLOW);
			}		
		} else {
			m_hIVFileIcon.setColorFilter(0);
			m_hTVFileName.setTextColor(Color.WHITE);
			m_hTVFileInfo.setTextColor(Color.YELLOW);
		}		
	}
	
	/**
	 * Counts every directory at any depth below hFile and adds the count to nPreFolderNum. A
	 * folder with child A, where A holds B, called with 0 gives 1 for A, then recurses into A and
	 * gives 2 for B. When listFiles returns null, the count comes back unchanged.
	 */
	public int getContainFolders(File hFile, int nPreFolderNum) {
		File arrFiles[] = hFile.listFiles();
		if (arrFiles == null) return nPreFolderNum;
		for (int i = 0; i < arrFiles.length; i++) {
			if (arrFiles[i].isDirectory()) {
				nPreFolderNum++;				 
				nPreFolderNum = getContainFolders(arrFiles[i], nPreFolderNum);
			}
		}
		return nPreFolderNum;
	}

	/**
	 * Counts regular files at any depth. Any entry that fails isFile is recursed into, and an
	 * entry that cannot be listed adds nothing.
	 */
	public int getContainFiles(File hFile, int nPreFileNum) {
		File arrFiles[] = hFile.listFiles();
		if (arrFiles == null) return nPreFileNum;
		for (int i = 0; i < arrFiles.length; i++) {
			if (arrFiles[i].isFile())
				nPreFileNum++;
			else 
				nPreFileNum = getContainFiles(arrFiles[i], nPreFileNum);
		}
		return nPreFileNum;
	}  

	/**
	 * Adds the length of every regular file at any depth to nPreFileSize. Entries that are not
	 * regular files add nothing for themselves; only their contents are counted.
	 */
	public long getContainFilesSize(File hFile, long nPreFileSize) {
		File arrFiles[] = hFile.listFiles();
		if (arrFiles == null) return nPreFileSize;
		for (int i = 0; i < arrFiles.length; i++) {
			if (arrFiles[i].isFile())
				nPreFileSize += arrFiles[i].length();
			else 
				nPreFileSize = getContainFilesSize(arrFiles[i], nPreFileSize);
		}
		return nPreFileSize;
	}
	
	/**
	 * Formats the epoch-millisecond modified time with the device's default locale through
	 * Date.toLocaleString.
	 */
	public String getFileLastModified(File hFile) {
		long nDateModified = hFile.lastModified();
		return new Date(nDateModified).toLocaleString();
	}
	
	/**
	 * Adds thousands separators with no decimals, so 1234567 becomes "1,234,567" followed by the
	 * bytes label.
	 */
	public String getFileDecimalSize(long nFileSize) {
		DecimalFormat hDFNum = new DecimalFormat();
		String strNumPattern = "#,##0";
		hDFNum.applyPattern(strNumPattern);
		return hDFNum.format(nFileSize) + " 字节";
	}
	
	/**
	 * Picks the largest unit below the size and divides as a float, with two decimals. For example
	 * 1536 gives 1.50 KB and 5242880 gives 5.00 MB, while 1023 stays a whole count of bytes.
	 */
	public String getFileFriendlySize(long nFileSize) {
		String strFileShowSize = null;
		float fFileFriendSize = nFileSize;
		
		if (nFileSize < 1024)
			strFileShowSize = String.format("%d 字节", nFileSize);
	 	else if (nFileSize >= 1024 && nFileSize < (1024 * 1024)) {
	 		fFileFriendSize /= 1024;
	 		strFileShowSize = String.format("%.2f KB", fFileFriendSize);
	 	} else if (nFileSize >= (1024 * 1024) && nFileSize < (1024 * 1024 * 1024)) {
	 		fFileFriendSize /= 1048576;
	 		strFileShowSize = String.format("%.2f MB", fFileFriendSize);
	 	} else if (nFileSize >= (1024 * 1024 * 1024)) {
	 		fFileFriendSize /= 1073741824;
	 		strFileShowSize = String.format("%.2f GB", fFileFriendSize);
	 	}
		return strFileShowSize;
	}

	/**
	 * Counts only the directories directly inside hFile, not deeper ones, and returns 0 when
	 * listFiles gives null.
	 */
	public int getFolderTotalNum(File hFile) {
		File[] arrFiles;
		int nFolderTotalNum = 0;
		
	    arrFiles = hFile.listFiles();
	    if (arrFiles != null) {
			for (int i = 0; i < arrFiles.length; i++) {
				if (arrFiles[i].isDirectory())
					nFolderTotalNum++;
			}
			return nFolderTotalNum; 
	    } else 
	    	return nFolderTotalNum;
	}

	/**
	 * Adds length() of each direct child, with no recursion, so a subfolder adds only the length
	 * reported for that folder entry itself.
	 */
	public long getFolderTotalSize(File hFile) {
		File[] arrFiles;
		long nFileTotalSize = 0;
		
	    arrFiles = hFile.listFiles();
	    if (arrFiles != null) {
			for (int i = 0; i < arrFiles.length; i++) {
				nFileTotalSize += arrFiles[i].length();
			}
			return nFileTotalSize; 
	    } else 
	    	return nFileTotalSize;
	}

	/**
	 * The device icon is loaded here next to the folder icons; customDeviceIcon uses it.
	 */
	private void initLoadFolderRes(MainActivity hMainAct) {
		m_hbDevice = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.device);
		m_hbFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder);
		m_hbDevFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_phone);
		m_hbRootFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_user);
		m_hbDataFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_data);
		m_hbSystemFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_system);
		m_hbSdcardFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_sdcard);
		m_hbEtcFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_etc);	
		m_hbSbinFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_sbin);
		
		m_hbDownloadFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_download);
		m_hbMusicFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_music);
		m_hbPhotosFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_photos);		
		m_hbMoviesFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_movies);
		m_hbDocumentsFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_doucments);
		m_hbFontsFolder = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.folder_fonts);
	}
	
	/**
	 * Matches the whole folder name after lowercasing, so "DCIM" and "dcim" get the same photos
	 * icon; a name that matches nothing gets the plain folder icon.
	 */
	public void customFolderIcon(UctFile hFile, ImageView hIV) {	
		String strFileName = hFile.getName().toLowerCase();
		if (strFileName.equals("dev"))
			hIV.setImageBitmap(m_hbDevFolder);
		else if (strFileName.equals("root"))
			hIV.setImageBitmap(m_hbRootFolder);
		else if (strFileName.equals("data"))
			hIV.setImageBitmap(m_hbDataFolder);
		else if (strFileName.equals("system"))
			hIV.setImageBitmap(m_hbSystemFolder);
		else if (strFileName.equals("sbin"))
			hIV.setImageBitmap(m_hbSbinFolder);
		else if (strFileName.equals("etc"))
			hIV.setImageBitmap(m_hbEtcFolder);
		else if (strFileName.equals("sdcard"))
			hIV.setImageBitmap(m_hbSdcardFolder);		
		else if (strFileName.equals("download") || strFileName.equals("downloaded"))
			hIV.setImageBitmap(m_hbDownloadFolder);
		else if (strFileName.equals("music") || strFileName.equals("musicfolders") || strFileName.equals("audio"))
			hIV.setImageBitmap(m_hbMusicFolder);
		else if (strFileName.equals("movies") || strFileName.equals("videofolders") || strFileName.equals("video"))
			hIV.setImageBitmap(m_hbMoviesFolder);
		else if (strFileName.equals("photos") || strFileName.equals("dcim"))
			hIV.setImageBitmap(m_hbPhotosFolder);		
		else if (strFileName.equals("documents"))
			hIV.setImageBitmap(m_hbDocumentsFolder);
		else if (strFileName.equals("fonts") || strFileName.equals("font"))
			hIV.setImageBitmap(m_hbFontsFolder);
		else
			hIV.setImageBitmap(m_hbFolder);
	}	
	
	private void initLoadFileRes(MainActivity hMainAct) {
		m_hbImage = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.photo);
		m_hbAudio = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.music);
		m_hbVideo = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.video);
		m_hbApk = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.apk);
		m_hbTxt = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.txt);
		m_hbZip = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.zip);
		m_hbPdf = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.pdf);
		m_hbDB = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.db);
		m_hbDoc = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.doc);
		m_hbXls = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.xls);
		m_hbXml = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.xml);
		m_hbLog = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.log);
		m_hbTtf = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.ttf);
		m_hbSwf = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.swf);
		m_hbUmd = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.umd);
		m_hbOthers = BitmapFactory.decodeResource(hMainAct.getResources(), R.drawable.others);
	}
	
	/**
	 * Chooses an icon from the text after the last dot. With no dot, lastIndexOf gives -1, so the
	 * whole lowercased name is used; "README" becomes "readme" and gets the generic icon.
	 */
	public void customFileIcon(UctFile hFile, ImageView hIV) {
		String strFileName = hFile.getName();
		String strFileEnds = strFileName.substring(strFileName.lastIndexOf(".")+1, strFileName.length()).toLowerCase();
		if (strFileEnds.equals("jpg") || strFileEnds.equals("gif") || 
			strFileEnds.equals("png") || strFileEnds.equals("jpeg")|| strFileEnds.equals("bmp")) {
			// The placeholder image is set first, so the row shows an icon even if no preview ever
			// arrives.
			hIV.setImageBitmap(m_hbImage);
			// Image previews are loaded only when MainActivity's image-sample flag is on; APK rows
			// below always try to load one.
			if (m_hMainAct.getImageFileSample()) {
				// The path tag lets the callback find this ImageView later. The callback looks the
				// view up in the ListView instead of holding this instance, and does nothing if no
				// view with that tag is attached any more.
				hIV.setTag(hFile.getPath());
				AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String strFilePath) {
						ImageView hIVTag = (ImageView) m_hLVFileList.findViewWithTag(strFilePath);
						if (hIVTag != null)
							hIVTag.setImageDrawable(imageDrawable);
					}
				};
				// A drawable returned here at once replaces the placeholder now; otherwise only
				// the callback can update the row.
				Drawable hDrawIcon = asyncImageLoader.loadDrawable(2, hFile.getPath(), imageCallback);
				if (hDrawIcon != null)
					hIV.setImageDrawable(hDrawIcon);
			}
	    } else if (strFileEnds.equals("m4a") || strFileEnds.equals("mp3") || strFileEnds.equals("mid") ||  
	    							   strFileEnds.equals("xmf") || strFileEnds.equals("ogg") || strFileEnds.equals("wav")) {
			hIV.setImageBitmap(m_hbAudio);			
		} else if (strFileEnds.equals("3gp") || strFileEnds.equals("mp4") || strFileEnds.equals("avi") || 
					           strFileEnds.equals("rmvb")  || strFileEnds.equals("mpg")) {
			hIV.setImageBitmap(m_hbVideo);
		} else if (strFileEnds.equals("apk")) {
			hIV.setImageBitmap(m_hbApk);
			// Tagged with the path for the same reason as image rows, so the async callback can
			// find the view that is currently showing this file.
			hIV.setTag(hFile.getPath());			
			AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String strFilePath) {
					ImageView hIVTag = (ImageView) m_hLVFileList.findViewWithTag(strFilePath);
					if (hIVTag != null)
						hIVTag.setImageDrawable(imageDrawable);
				}
			};
			Drawable hDrawIcon = asyncImageLoader.loadDrawable(1, hFile.getPath(), imageCallback);
			if (hDrawIcon != null)
				hIV.setImageDrawable(hDrawIcon);			
		} else if (strFileEnds.equals("txt")) {
			hIV.setImageBitmap(m_hbTxt);
		} else if (strFileEnds.equals("zip") || strFileEnds.equals("rar") || strFileEnds.equals("7z")) {
			hIV.setImageBitmap(m_hbZip);
		} else if (strFileEnds.equals("pdf")) {
			hIV.setImageBitmap(m_hbPdf);
		} else if (strFileEnds.equals("db")) {
			hIV.setImageBitmap(m_hbDB);
		} else if(strFileEnds.equals("doc") || strFileEnds.equals("docx")) {
			hIV.setImageBitmap(m_hbDoc);
		} else if (strFileEnds.equals("xls") || strFileEnds.equals("xlsx")) {
			hIV.setImageBitmap(m_hbXls);
		}  else if (strFileEnds.equals("xml")) {
			hIV.setImageBitmap(m_hbXml);
		} else if (strFileEnds.equals("log")) {
			hIV.setImageBitmap(m_hbLog);
		} else if (strFileEnds.equals("ttf")) {
			hIV.setImageBitmap(m_hbTtf);
		} else if (strFileEnds.equals("swf")) {
			hIV.setImageBitmap(m_hbSwf);
		} else if (strFileEnds.equals("umd")) {
			hIV.setImageBitmap(m_hbUmd);
		} else {
			// Any extension not listed above, including a name with no dot, falls through to the
			// generic icon.
			hIV.setImageBitmap(m_hbOthers);
		}
	}	
}
