package com.sydenex.filemanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs copy, cut or delete on a worker thread and reports progress to the UI Handler. Message
 * codes: 1 copy/cut start, 2 progress, 3 copy done, 4 cut done, 5 copy/cut failure, 6 delete
 * start, 7 delete failure, 8 delete done.
 */
public class FileOperationService extends Service{
	private final static String TAG = "FileOperationService";  //调试标记
	
	private FileOperationBinder m_hFOBinder = new FileOperationBinder();   //定义此Service的Binder操作
	private List<String>   	 m_arrStrSrcFilePaths; //文件路径源
	private String			 m_strTarFilePath;     //文件路径目标
	private boolean          m_bArrFilePathsSelect[];  //文件选中状态数组
	
	private int m_nFileCtrlStatus = 0;  		//操作类型（拷贝、剪切、删除）
	public static final int FILE_CTRL_COPY = 1;		//拷贝文件
	public static final int FILE_CTRL_CUT = 2;			//剪切文件
	public static final int FILE_CTRL_DELETE = 3;		//删除文件
	
	Thread m_hThreadFileOperation;          //执行文件操作的线程
	Handler m_hMsgHandle;           		//用于处理文件操作状态的Handler
	Message m_hMsg;                 		//用于发送状态的专用消息
	private boolean m_bIsFileCoexist = false; //文件共存状态
	private boolean m_bIsRoot        = false; //是否由root权限
	private int 	m_nTotalFileSize = 0;    //拷贝文件的总大小
	Runtime m_hRTLinux;                     //执行Linux命令的对象

	Process m_hProcessCut;
	// Streams for copy file
	BufferedInputStream   m_hBSFileIn;
	BufferedOutputStream  m_hBSFileOut;
	FileOutputStream      m_hSFileOut;
	FileInputStream       m_hSFileIn;
	private static final int BUFF_SIZE = 8192; 

    @Override  //定义Binder接口
    public IBinder onBind(Intent intent){
    	Log.d(TAG,"Serivce was binding!");
	    return m_hFOBinder;
    }

    @Override
    public void onCreate(){
    	Log.d(TAG,"Service was created!");
    	m_hRTLinux = Runtime.getRuntime();
    }
	 
    public void onStart(Intent intent,int startid){ 
        Log.d(TAG,">>>>>>>>>>>>>Service was started!<<<<<<<<<<<<<<<<<<<");
	// Create Thread
	    m_hThreadFileOperation = new Thread(new FileOperationMainThread());
	    // Start Thead
	    m_hThreadFileOperation.start();
	}
    
    public void onDestroy(){ 
    	Log.d(TAG,"Service was Destroyed!");
    }
    
    public boolean onUnbind(Intent intent){ 
    	Log.d(TAG,"Service was Unbinding!");
	    return super.onUnbind(intent);	
	}

    // Get the handler from UI
    public void setHandler(Handler hHandler){
    	m_hMsgHandle = hHandler; 
    }

    // Set the file control status
    public void setFileOperStat(int nFileCtrlStatus){
    	// Copy cut delete
    	m_nFileCtrlStatus = nFileCtrlStatus;  
	}

    // Set files path array
    public void setArrayFiles(List<String> arrStrSrcFilesPath,
    		                  String strTarFilePath){
    	m_arrStrSrcFilePaths = arrStrSrcFilesPath;
    	m_strTarFilePath = strTarFilePath;
    }
    
 // Set files path array
    public void setArrayFiles(List<String> arrStrSrcFilesPath){
    	m_arrStrSrcFilePaths = arrStrSrcFilesPath;
    }
 // Set Root Status
    public void setRootStatus(boolean bIsRoot){
        m_bIsRoot = bIsRoot;
    }
    
    // Set the status of file coexist  new_
    public void setFileCoexist(boolean bFileCoexist){
    	m_bIsFileCoexist = bFileCoexist;    	
    }

    // Set the selected status of files, used when more than one file is given
    public void setArrayFilesSelect(boolean[] bArrFilePathsSelect){
    	m_bArrFilePathsSelect = bArrFilePathsSelect;    	
    }        

	// Definition of Binder
	public class FileOperationBinder extends Binder{
		// Functions
		public FileOperationService getService(){
			return FileOperationService.this;
		}
	}
	
	// Main Thread
	class FileOperationMainThread implements Runnable{
		 public void run(){  	
			 // Any status other than delete, including the initial 0, goes to FileCopyCut.
			 if(m_nFileCtrlStatus == FILE_CTRL_DELETE){
				FileDelete(m_arrStrSrcFilePaths);
			}else {  // m_nFileCtrlStatus == FILE_CTRL_COPY or FILE_CTRL_CUT
			FileCopyCut(m_arrStrSrcFilePaths, m_strTarFilePath); 
			}   
		 } 	
	}
	
	// File Copy/Cut main function
	private void FileCopyCut(List<String> arrStrFileSrc, String strFileTar){
		int nNumFiles = arrStrFileSrc.size();
		int i, nFileNumToMove = 0;
		List<String> arrStrFileSrcToMove = new ArrayList<String>();
		List<String> arrStrFileTarToMove = new ArrayList<String>();
		boolean bIsStreamCopy = false; // Use FileInputstream and FileOutputStream to Copy
		
		// Use stream copy only when both source and target are on the sdcard
		if(arrStrFileSrc.get(0).contains("/mnt/sdcard/") && strFileTar.contains("/mnt/sdcard/")){
			bIsStreamCopy = true;
		}
		
		m_hMsg = m_hMsgHandle.obtainMessage(MainActivity.HANDLER_PROGRESS_FILEDATA);  // Create cut or copy message
				
		// Get Selected files
		for(i=0; i<nNumFiles; i++){
			// With a single file the selection array is not read. Otherwise it must hold at least
			// as many entries as there are paths.
			if(nNumFiles == 1||m_bArrFilePathsSelect[i]){
				arrStrFileSrcToMove.add(arrStrFileSrc.get(i));
				UctFile hFileToCopy = new UctFile(arrStrFileSrc.get(i),m_bIsRoot);
		    	
				// Judge file name
				if(m_bIsFileCoexist){
						// Coexist mode keeps the existing file by prefixing the copy, e.g. folder
						// "/mnt/sdcard/a" and "x.txt" give "/mnt/sdcard/a/New_x.txt".
						arrStrFileTarToMove.add(strFileTar + File.separator + "New_" + hFileToCopy.getName());
				} else{ // File Ovewrite                            
					arrStrFileTarToMove.add(strFileTar + File.separator  + hFileToCopy.getName());
				}
				nFileNumToMove++;
			}
		}
			
		if(bIsStreamCopy){// Calculate File Size when use stream to copy
			// Message 1 carries the total bytes in stream mode but the file count otherwise.
			// Message 2 carries a matching value: cumulative bytes or the file index.
			m_hMsg.arg1 = getFilesSizeByStream(arrStrFileSrcToMove);
		} else {
			m_hMsg.arg1 = nFileNumToMove;
		}	
		// Show file path to user
		UctFile hFileSrc = new UctFile(arrStrFileSrcToMove.get(0),m_bIsRoot);
		UctFile hFileTar = new UctFile(arrStrFileTarToMove.get(0),m_bIsRoot);
		Bundle hBundleStrMsg = new Bundle();
		hBundleStrMsg.putString(MainActivity.BUNDLE_FROM_PATH, hFileSrc.getParent());
		hBundleStrMsg.putString(MainActivity.BUNDLE_TO_PATH, hFileTar.getParent());
		m_hMsg.setData(hBundleStrMsg);
		m_hMsgHandle.sendMessage(m_hMsg);
				 
		// Cut files by renaming them
		if(m_nFileCtrlStatus == FILE_CTRL_CUT){	
		     for(i=0; i<nFileNumToMove; i++){
		    	 UctFile hSrcFile = new UctFile(arrStrFileSrcToMove.get(i),m_bIsRoot);
		    	 // Check cut target
		    	 if(!hSrcFile.renameTo(arrStrFileTarToMove.get(i))){
		    		 m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_CUT_ERROR);
		    		 return;
		    	 }
			}
		    // Cut over
		    m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_CUT_FINISHED);
		} else if (m_nFileCtrlStatus == FILE_CTRL_COPY){
		    // Copy cmd
		    m_nTotalFileSize = 0;
 
		    for(i=0; i<nFileNumToMove; i++){
		    	// Using FileInputStream and FileOutputStream to Copy
		    	if(bIsStreamCopy){
		    		if(!FileCopyProcess(new File(arrStrFileSrcToMove.get(i)),
		            		new File(arrStrFileTarToMove.get(i)))){
		    			m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_CUT_ERROR);
		    			return;
		    		}
		    	}  else {
		    		//Copy use inner function
		    		UctFile hSrcFile = new UctFile(arrStrFileSrcToMove.get(i),m_bIsRoot);
		            if(!hSrcFile.copyTo(arrStrFileTarToMove.get(i))){
		            	m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_CUT_ERROR);
		    		    return;
		            }
		            m_hMsg = m_hMsgHandle.obtainMessage(MainActivity.HANDLER_PROGRESS_INCREMENT);  // Create copy progress message
		            m_hMsg.arg1 = i;
				    m_hMsgHandle.sendMessage(m_hMsg);
		    	}   
		        
		    }
		    // Copy over
		    m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_COPY_FINISHED);	    
		}
	}
	// File Delete main function
	private void  FileDelete(List<String> arrStrFile){
		   String strShowFilePath;
		   int i, nNumFiles = arrStrFile.size();
		   m_hMsg = m_hMsgHandle.obtainMessage(MainActivity.HANDLER_PROGRESS_DELETE);  // Create Delete message
		   
		   // Show file path to user
		   UctFile hFileSrc = new UctFile(arrStrFile.get(0),m_bIsRoot);
		   // Shows the item itself for a single path or a leading directory, otherwise its parent
		   // folder.
		   if(nNumFiles == 1||hFileSrc.isDirectory())
		       strShowFilePath = hFileSrc.getPath();
		   else strShowFilePath = hFileSrc.getParent();
		   Bundle hBundleStrMsg = new Bundle();
		   hBundleStrMsg.putString(MainActivity.BUNDLE_FROM_PATH,strShowFilePath);
		   m_hMsg.setData(hBundleStrMsg);
		   m_hMsgHandle.sendMessage(m_hMsg);
		         
		   // File Delete
		   for(i=0; i<nNumFiles; i++){
			   if(nNumFiles==1||m_bArrFilePathsSelect[i]){
			       UctFile hFile = new UctFile(arrStrFile.get(i),m_bIsRoot);
			       // Stops at the first failed delete, leaving later selected files in place.
			       if(!hFile.delete()){
			       	m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_DELETE_FAIL);
			       	return;
			       }
			   }
		   }		  
		   // Delete file over
		   m_hMsgHandle.sendEmptyMessage(MainActivity.HANDLER_DELETE_FINISHED);
	}

	private int getFilesSizeByStream(List<String> arrStrFileSrcToMove) {
		int nFilesSize = 0; 
		for(int i=0;i<arrStrFileSrcToMove.size();i++){
			nFilesSize += getSingleFileSize(new File(arrStrFileSrcToMove.get(i)));
		}
		return nFilesSize;
	}

	/**
	 * A file gives its own length. For a folder, the sizes of its entries are summed, subfolders
	 * included; a folder that cannot be listed counts nothing.
	 */
	private int getSingleFileSize(File hFile) {
		if (!hFile.isFile()){
			long lTotalFilesSize = 0;
			File[] hSrcFiles = hFile.listFiles();
			if (hSrcFiles == null) {
				return 0;
			}
			for (int i = 0; i < hSrcFiles.length; i++) {
				lTotalFilesSize += getSingleFileSize(hSrcFiles[i]);
			}
			return (int)lTotalFilesSize;
		} else {
			return (int)hFile.length();
		}
	}

	/**
	 * Copies a file, or recursively copies a folder, adding each chunk to m_nTotalFileSize for the
	 * progress messages. Returns false when a read, a write or a folder listing fails.
	 */
	private boolean FileCopyProcess(File hFileSrc, File hFileTar){
		try {
			String strSrcPath = hFileSrc.getCanonicalPath();
			String strTarPath = hFileTar.getCanonicalPath();
			// A file copied onto itself stays as it is: opening it for writing would empty it.
			if (strSrcPath.equals(strTarPath)) {
				return true;
			}
			// A folder copied into itself would nest copies of itself without end.
			if (strTarPath.startsWith(strSrcPath + "/")) {
				return false;
			}
			if (hFileSrc.isFile()) {
				// 用来缓冲数据
				byte[] byFile = new byte[BUFF_SIZE];
				// 启动输入流读入源文件，启动输出流写拷贝后的文件
				m_hSFileIn  = new FileInputStream(hFileSrc);
				m_hSFileOut = new FileOutputStream(hFileTar);
				// 用来先将数据缓冲到内存中，然后进行写盘
				m_hBSFileIn   = new BufferedInputStream(m_hSFileIn, BUFF_SIZE);
				m_hBSFileOut  = new BufferedOutputStream(m_hSFileOut, BUFF_SIZE);
				int nFileLength;
				while ((nFileLength = m_hBSFileIn.read(byFile)) != -1) {
					m_hBSFileOut.write(byFile, 0, nFileLength);
					// 每次加入当前文件的大小
					m_nTotalFileSize += nFileLength;
					// 将提示报告消息传递给UI界面。
					m_hMsg = m_hMsgHandle.obtainMessage(MainActivity.HANDLER_PROGRESS_INCREMENT);
					m_hMsg.arg1 = m_nTotalFileSize;
					m_hMsgHandle.sendMessage(m_hMsg);
				}
				m_hSFileIn.close();
				m_hBSFileOut.flush(); // 重要的语句
				m_hBSFileOut.close();

			} else {
				// The target folder is created before its children are copied into it.
				hFileTar.mkdir();
				File[] hSrcFiles = hFileSrc.listFiles();
				if (hSrcFiles == null) {
					return false;
				}
				for (int i = 0; i < hSrcFiles.length; i++) {
					if (!FileCopyProcess(hSrcFiles[i], new File(hFileTar.getAbsoluteFile() + "/" + hSrcFiles[i].getName()))) {
						return false;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (m_hSFileIn != null)
					m_hSFileIn.close();
				if (m_hSFileOut != null)
					m_hSFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
