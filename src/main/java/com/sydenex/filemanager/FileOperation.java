/*
 * Turns file-manager actions into Android intents and dialogs for one MainActivity: opening and
 * sending files, previewing and installing fonts, creating folders, renaming, editing rwx
 * permissions and showing properties. Each public method builds its intent or dialog at once, and
 * the real work runs later in button listeners. Those listeners read the current path and the
 * root-explore flag from the activity when clicked, and after a change they ask it to reload the
 * listing through updateFileListInfo. File access goes through UctFile, built with that root flag,
 * while FileAdapter supplies the icons, size text and directory counts for the two info dialogs.
 */
package com.sydenex.filemanager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Holds no state besides the activity, so one instance can serve every menu action in turn.
 */
class FileOperation
{
	/**
	 * Serves as the Context for every dialog, toast and string lookup, and as the source of the
	 * current path, the root flag and the list refresh.
	 */
	private MainActivity m_hMainActivity;
	
	public FileOperation(MainActivity hMainAct)
	{
		m_hMainActivity = hMainAct;
	}
	
	
	//文件打开操作
	
	public void openFileBySystem(String strFilePath)		//打开SD卡上的文件
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + strFilePath);
		
		// Asks the platform map first and falls back to the suffix table below only when it has no
		// type for the extension.
		String strFileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(strFilePath));	//根据系统的映射表获取文件类型
		String strFile = strFilePath.toLowerCase();
		
		if(strFileType == null)
		{
			// The suffixes are tested without a dot against the whole path, so a dotless name such
			// as "backlog" also ends with "log" and is given "text/plain".
			if(strFile.endsWith("jpg") || strFile.endsWith("gif") || strFile.endsWith("png") || strFile.endsWith("bmp"))
				strFileType = "image/*";
			else if(strFile.endsWith("mp3") || strFile.endsWith("wav") || strFile.endsWith("ogg") || strFile.endsWith("wma"))
				strFileType = "audio/*";
			else if(strFile.endsWith("mp4") || strFile.endsWith("avi") || strFile.endsWith("rmvb"))
				strFileType = "video/*";
			else if(strFile.endsWith("apk"))
				strFileType = "application/vnd.android.package-archive";
			else if(strFile.endsWith("dot") || strFile.endsWith("doc") || strFile.endsWith("docx"))
				strFileType = "application/msword";
			else if(strFile.endsWith("xla") || strFile.endsWith("xls") || strFile.endsWith("xlsx"))
				strFileType = "application/msexcel";
			else if(strFile.endsWith("pot") || strFile.endsWith("ppt") || strFile.endsWith("pptx"))
				strFileType = "application/mspowerpoint";
			else if(strFile.endsWith("txt") || strFile.endsWith("log") || strFile.endsWith("umd"))
				strFileType = "text/plain";
			else if(strFile.endsWith("pdf"))
				strFileType = "application/pdf";
			else if(strFile.endsWith("swf"))
				strFileType = "application/x-shockwave-flash";
			else if(strFile.endsWith("zip"))
				strFileType = "application/zip";
		}		
		
		// A type from either source means some app may handle the file; only when both give none
		// does the ttf preview or the no-app message apply.
		if(strFileType != null)
		{
			intent.setDataAndType(uri, strFileType);
			try
			{
				//调用完Activity结束以后将会回调onActivityResult(intent,1)
				m_hMainActivity.startActivityForResult(intent, 1);
			}
			catch(ActivityNotFoundException e)		//没有处理响应Intent的Activity时 会抛出ActivityNotFoundException异常
			{
				Toast.makeText(m_hMainActivity, m_hMainActivity.getString(R.string.info_cant_open_file), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// Font files are shown inside this app rather than handed to another one.
			if(strFile.endsWith("ttf"))			//预览字体
			{
				fontPreview(strFilePath);
			}
			else
			{
				Toast.makeText(m_hMainActivity, "没有合适的程序打开此文件", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	
	//字体预览
	public void fontPreview(String strFilePath)
	{
		// Loads the font straight from the path so the preview text is drawn in it.
		Typeface hTFont = Typeface.createFromFile(strFilePath);
		// An editable field, so the user can type their own text to see in the font.
		EditText hETFontPreview = new EditText(m_hMainActivity);
		hETFontPreview.setBackgroundColor(Color.WHITE);
		hETFontPreview.setTextColor(Color.BLACK);
		hETFontPreview.setTextSize(32);
		hETFontPreview.setText("亲亲管理器\nUctFileManager\n2011");
		hETFontPreview.setTypeface(hTFont);
		AlertDialog.Builder hFontPreviewBuilder = new AlertDialog.Builder(m_hMainActivity)
		.setTitle(m_hMainActivity.getString(R.string.title_font_preview))
		.setView(hETFontPreview)
		.setPositiveButton(m_hMainActivity.getString(R.string.btn_text_close), null);
		// The install button is offered only in root mode and only for a font that is not already
		// in the system fonts folder.
		if((m_hMainActivity.getRootExploreStat() == true) && (!strFilePath.contains("/system/fonts/")))
		{
			hFontPreviewBuilder.setNegativeButton(m_hMainActivity.getString(R.string.btn_text_setup), 
			new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Runs on click, so fontSetup then asks for one more confirmation before
					// anything is written.
					fontSetup(strFilePath);
				}				
			});
		}
		hFontPreviewBuilder.show();
	}
	
	
	
	//字体替换
	public void fontSetup(String strSrcFontPath)
	{
		// Built with the current root flag so the copy below goes through the same access mode as
		// browsing.
		final UctFile hSrcFile = new UctFile(strSrcFontPath, m_hMainActivity.getRootExploreStat());
		String strFontName;
		// Picks which system font to replace by size: below 1024 × 1024 = 1048576 bytes it is
		// DroidSans.ttf, so a 600 KB file replaces DroidSans.ttf and a 3 MB file replaces
		// DroidSansFallback.ttf.
		if(hSrcFile.length() < (1024 * 1024))
			strFontName = "DroidSans.ttf";
		else
			strFontName = "DroidSansFallback.ttf";
		// The font is first staged in /system/ and only renamed into /system/fonts/ after its mode
		// is set, so it takes the target name already at 644.
		final String strTempFontPath = "/system/" + strFontName;
		final String strTarFontPath = "/system/fonts/" + strFontName;
		new AlertDialog.Builder(m_hMainActivity)
		.setTitle("字体安装")
		.setMessage("是否替换系统字体:\n" + strFontName + "?")
		.setPositiveButton(m_hMainActivity.getString(R.string.btn_text_ok), 
			new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Read before the copy so the partition can be put back the way it was found.
					final boolean bIsSystemWritable	= LinuxUtilityCmd.isSystemWrite();		//判断是否以读写方式挂载system分区
					boolean bIsInstalled;
					
					// When /system is read-only, it is remounted read-write around the three steps
					// and remounted read-only afterwards, whatever the outcome.
					if(bIsSystemWritable == false)
					{
						LinuxUtilityCmd.mountSystemPathToRW(true);
						
						bIsInstalled = hSrcFile.copyTo(strTempFontPath);		//添加到/system/目录下
						
						UctFile hTarFile = new UctFile(strTempFontPath, m_hMainActivity.getRootExploreStat());
						bIsInstalled = bIsInstalled && hTarFile.setPermission("644");		//文件复制完毕后修改文件的访问权限
						bIsInstalled = bIsInstalled && hTarFile.renameTo(strTarFontPath);	//移动到system/fonts/目录下 覆盖原来的同名文件
						
						LinuxUtilityCmd.mountSystemPathToRW(false);
					}
					else
					{
						// With /system already writable, the same three steps run with no remount,
						// leaving the mount state unchanged.
						bIsInstalled = hSrcFile.copyTo(strTempFontPath);		//添加到/system/目录下
						
						UctFile hTarFile = new UctFile(strTempFontPath, m_hMainActivity.getRootExploreStat());
						bIsInstalled = bIsInstalled && hTarFile.setPermission("644");		//文件复制完毕后修改文件的访问权限
						bIsInstalled = bIsInstalled && hTarFile.renameTo(strTarFontPath);	//移动到system/fonts/目录下 覆盖原来的同名文件
					}
					
					// Each step runs only if the one before it worked, and the message tells
					// whether all three did.
					Toast.makeText(m_hMainActivity, bIsInstalled ? "安装完成！" : "安装失败！", Toast.LENGTH_LONG).show();
				}
			})
		.setNegativeButton(m_hMainActivity.getString(R.string.btn_text_cancel), null)
		.show();
	}
	
	
	
	
	/****************************************************************************** 
	 * 发送文件
	******************************************************************************/
	public void sendFileBySystem(String strFilePath)		//发送SD卡指定路径上的文件
	{
		// Lets the user choose which app receives the file, passed as a stream URI.
		Intent intentSendFile = new Intent(Intent.ACTION_SEND);
		Uri uriSendFile = Uri.parse("file://" + strFilePath);
		intentSendFile.putExtra(Intent.EXTRA_STREAM, uriSendFile);
		String strFileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(strFilePath));
		intentSendFile.setType(strFileType != null ? strFileType : "*/*");
		m_hMainActivity.startActivity(Intent.createChooser(intentSendFile, m_hMainActivity.getString(R.string.title_send_type)));		//发送选择对话框
	}
	
	
	
	
	
	//文件操作
	public void createFolder()
	{
		// The folder name is read only when Create is pressed, so the field can be edited freely
		// until then.
		final EditText hETFolderName = new EditText(m_hMainActivity);
		AlertDialog.Builder hFolderBuilder = new AlertDialog.Builder(m_hMainActivity)
		.setTitle(m_hMainActivity.getString(R.string.title_create_newfile))
		.setView(hETFolderName)
		.setPositiveButton(m_hMainActivity.getString(R.string.btn_text_create), 
		new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String strNewFolderName = hETFolderName.getText().toString();
				
				// Joins the current path and the typed name; the folder is made only inside the
				// directory shown at click time.
				UctFile hFile = new UctFile(m_hMainActivity.getCurrentPath() + File.separator + strNewFolderName, m_hMainActivity.getRootExploreStat());
				
				// An empty name would point at the current folder itself, which exists, so the
				// existing-entry check applies only to a non-empty name.
				if(hFile.exists() && strNewFolderName.length() != 0)
				{
					Toast.makeText(m_hMainActivity, m_hMainActivity.getString(R.string.info_folder_exist), Toast.LENGTH_LONG).show();
				}
				else
				{
					if(strNewFolderName.length() == 0)
					{
						Toast.makeText(m_hMainActivity, m_hMainActivity.getString(R.string.info_file_name_empty), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// On success the listing is reloaded so the new folder appears; on failure
						// the list is left as it was.
						if(hFile.mkdir())
						{
							m_hMainActivity.updateFileListInfo(m_hMainActivity.getCurrentPath());
						}
						else
						{
							Toast.makeText(m_hMainActivity, m_hMainActivity.getString(R.string.info_create_file_fail), Toast.LENGTH_LONG).show();
						}
					}
				}					
			}				
		})
		.setNeutralButton(R.string.btn_text_cancel, null);
		hFolderBuilder.show();
	}
	
	
	
	/****************************************************************************** 
	 * 重命名
	******************************************************************************/
	public void renameFile(final UctFile hFile)
	{
		// Starts with the current name so the user edits it rather than retyping it.
		final EditText hETRename = new EditText(m_hMainActivity);
		hETRename.setText(hFile.getName());
		OnClickListener listener = new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				final String modifyName = hETRename.getText().toString();
				// The new name stays in the same parent folder, so this dialog only renames and
				// never moves to another directory.
				String modifyFilePath = hFile.getParent() + File.separator;
				final String newFilePath = modifyFilePath + modifyName;
				UctFile hNewFile = new UctFile(newFilePath, m_hMainActivity.getRootExploreStat());
				
				// An empty name is refused before any file is touched.
				if(modifyName.length() == 0)		//文件名为空
				{
					Toast.makeText(m_hMainActivity, m_hMainActivity.getString(R.string.info_file_name_empty), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// When the target exists and differs from the current name, renaming asks
					// first to overwrite it; when the typed name equals the current one, the click
					// does nothing.
					if(hNewFile.exists())		//需要修改的名字与其他文件的名字有冲突
					{
						if(!modifyName.equals(hFile.getName()))
						{
							new AlertDialog.Builder(m_hMainActivity)
							.setTitle(m_hMainActivity.getString(R.string.title_tip))
							.setMessage(m_hMainActivity.getString(R.string.info_filename_iswrite))
							.setPositiveButton(m_hMainActivity.getString(R.string.btn_text_ok), 
							new OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Runs only after the second confirmation; the listing is
									// reloaded whether the rename worked or not.
									if(hFile.renameTo(newFilePath))
										Toast.makeText(m_hMainActivity, modifyName + m_hMainActivity.getString(R.string.info_rename_ok), Toast.LENGTH_LONG).show();
									else
										Toast.makeText(m_hMainActivity, modifyName + m_hMainActivity.getString(R.string.cut_file_error), Toast.LENGTH_LONG).show();
									m_hMainActivity.updateFileListInfo(hFile.getParent());
								}					
							})
							.setNegativeButton(R.string.btn_text_cancel, null)
							.show();
						}
					}
					else
					{
						// No entry holds the new name, so the rename runs without asking, and the
						// list is refreshed either way.
						hFile.renameTo(newFilePath);
						m_hMainActivity.updateFileListInfo(hFile.getParent());
					}
				}				
			}
		};
		

		// Uses the two-button form of AlertDialog, where setButton is the confirm button and
		// setButton2 the cancel button.
		AlertDialog renameDialog = new AlertDialog.Builder(m_hMainActivity).create();
		renameDialog.setTitle(R.string.title_rename_file);
		renameDialog.setView(hETRename);
		renameDialog.setButton(m_hMainActivity.getString(R.string.btn_text_ok), listener);
		// The empty listener just lets the button close the dialog.
		renameDialog.setButton2(m_hMainActivity.getString(R.string.btn_text_cancel), 
		new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}					
		});
		renameDialog.show();
	}

	
	
	
	

	/****************************************************************************** 
	 * 提供rwx权限设置的简易方法
	******************************************************************************/
	public void updateFilePermission(FileAdapter hFileAdapter, final UctFile hFile, final boolean bIsRoot)
	{
		final View hViewFilePermission = View.inflate(m_hMainActivity, R.layout.file_permission, null);
		ImageView hIVFileIcon = (ImageView)hViewFilePermission.findViewById(R.id.ivFPFileIcon);
		TextView hTVFileName = (TextView)hViewFilePermission.findViewById(R.id.tvFPFileName);
		
		final CheckBox hCBUserRead = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPUserRead);
		final CheckBox hCBUserWrite = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPUserWrite);
		final CheckBox hCBUserExec = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPUserExec);
		final CheckBox hCBGroupRead = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPGroupRead);
		final CheckBox hCBGroupWrite = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPGroupWrite);
		final CheckBox hCBGroupExec = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPGroupExec);
		final CheckBox hCBOtherRead = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPOtherRead);
		final CheckBox hCBOtherWrite = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPOtherWrite);
		final CheckBox hCBOtherExec = (CheckBox)hViewFilePermission.findViewById(R.id.cbFPOtherExec);
		
		// Only the header icon and name depend on the entry kind; the permission boxes are filled
		// the same way for all kinds.
		if((hFile.isFile() == true) || (hFile.isCharDevice() == true))//当前选择项是文件或字符设备时
		{
			hTVFileName.setText(hFile.getName());
			if(hFile.isCharDevice()==true)
			{
				hFileAdapter.customDeviceIcon(hIVFileIcon);
			}
			else
			{
				hFileAdapter.customFileIcon(hFile, hIVFileIcon);//自定义不同格式文件的图标
			}
		}
		else if(hFile.isDirectory() == true)//当前选择项是目录时
		{
			hTVFileName.setText(hFile.getName());
			hFileAdapter.customFolderIcon(hFile, hIVFileIcon);
		}
		
		

		// Expects at least nine characters in rwxrwxrwx order, user, group then other; each box is
		// ticked only when its letter is at its place.
		String strPermission = hFile.getPermission();			//读取文件的访问权限
		if(strPermission.charAt(0) == 'r')
		{
			hCBUserRead.setChecked(true);
		}
		if(strPermission.charAt(1) == 'w')
		{
			hCBUserWrite.setChecked(true);
		}
		if(strPermission.charAt(2) == 'x')
		{
			hCBUserExec.setChecked(true);
		}
		if(strPermission.charAt(3) == 'r')
		{
			hCBGroupRead.setChecked(true);
		}
		if(strPermission.charAt(4) == 'w')
		{
			hCBGroupWrite.setChecked(true);
		}
		if(strPermission.charAt(5) == 'x')
		{
			hCBGroupExec.setChecked(true);
		}
		if(strPermission.charAt(6) == 'r')
		{
			hCBOtherRead.setChecked(true);
		}
		if(strPermission.charAt(7) == 'w')
		{
			hCBOtherWrite.setChecked(true);
		}
		if(strPermission.charAt(8) == 'x')
		{
			hCBOtherExec.setChecked(true);
		}
		
		
		
		AlertDialog hAlertDlgFilePers = new AlertDialog.Builder(m_hMainActivity)
		.setTitle("文件权限")
		.create();

		// Only root mode can apply changes; otherwise the boxes are shown with just a close button
		// and their state is never read.
		if(bIsRoot == true)
		{
			hAlertDlgFilePers.setButton(m_hMainActivity.getString(R.string.btn_text_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Each digit starts at 0 and adds 4 for read, 2 for write and 1 for execute;
					// assigning 4 for read is the same as adding it to 0.
					int nUserPermission = 0, nGroupPermission = 0, nOtherPermission = 0;
					
					if(hCBUserRead.isChecked() == true)
						nUserPermission = 4;
					if(hCBUserWrite.isChecked() == true)
						nUserPermission += 2;
					if(hCBUserExec.isChecked() == true)
						nUserPermission += 1;
					
					if(hCBGroupRead.isChecked() == true)
						nGroupPermission = 4;
					if(hCBGroupWrite.isChecked() == true)
						nGroupPermission += 2;
					if(hCBGroupExec.isChecked() == true)
						nGroupPermission += 1;
					
					if(hCBOtherRead.isChecked() == true)
						nOtherPermission = 4;
					if(hCBOtherWrite.isChecked() == true)
						nOtherPermission += 2;
					if(hCBOtherExec.isChecked() == true)
						nOtherPermission += 1;
					
					
					// Joins the three digits into an octal mode, e.g. rw-r--r-- gives 6, 4, 4 and
					// so "644".
					String strPermissionNum = String.format("%d%d%d", nUserPermission, nGroupPermission, nOtherPermission);
					hFile.setPermission(strPermissionNum);
					// Reloads the parent listing so the changed mode shows there.
					m_hMainActivity.updateFileListInfo(hFile.getParent());
				}
			});
			
			hAlertDlgFilePers.setButton2(m_hMainActivity.getString(R.string.btn_text_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//Cancel
				}					
			});
		}
		else
		{
			hAlertDlgFilePers.setButton(m_hMainActivity.getString(R.string.btn_text_close), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//Cancel
				}
			});
		}
		
		//对话框居中显示并设置透明度
		WindowManager.LayoutParams lpFilePers = hAlertDlgFilePers.getWindow().getAttributes();
		// Centres the dialog and makes it slightly see-through on the attributes taken from its
		// window.
		lpFilePers.gravity = Gravity.CENTER;
		lpFilePers.alpha = 0.9f;//透明度
		
		// The view is set after the buttons and window attributes, just before showing, so the
		// layout with the checkboxes becomes the dialog body.
		hAlertDlgFilePers.setView(hViewFilePermission);//整合视图
		hAlertDlgFilePers.show();	
	}
	
	
	
	
	
	
	
	
	
	
	
	/****************************************************************************** 
	 * 查看文件属性
	******************************************************************************/
	public void updateFileProperty(FileAdapter hFileAdapter, final UctFile hFile, final boolean bIsRoot)
	{
		// Fills the attribute layout before the dialog is built; the owner and group rows are set
		// the same way for every entry kind.
		final View hViewFileProperty = View.inflate(m_hMainActivity, R.layout.file_attribute, null);
		final TableLayout hTLItems = (TableLayout)hViewFileProperty.findViewById(R.id.tableLayoutItems);
		final TableRow hTRContain = (TableRow)hViewFileProperty.findViewById(R.id.tableRowContain);
		final ImageView hIVFileIcon = (ImageView)hViewFileProperty.findViewById(R.id.ivFAFileIcon);
		final TextView hTVFileName = (TextView)hViewFileProperty.findViewById(R.id.tvFAFileName);
		final TextView hTVFileType = (TextView)hViewFileProperty.findViewById(R.id.tvFAFileType);
		final TextView hTVFileLocation = (TextView)hViewFileProperty.findViewById(R.id.tvFAFileLocation);
		final TextView hTVFileContain = (TextView)hViewFileProperty.findViewById(R.id.tvFAFileContain);
		final TextView hTVFileSize = (TextView)hViewFileProperty.findViewById(R.id.tvFAFileSize);
		final TextView hTVFileModifyDate = (TextView)hViewFileProperty.findViewById(R.id.tvFAModifyDate);
		final TextView hTVUser = (TextView)hViewFileProperty.findViewById(R.id.tvFAUser);
		final TextView hTVGroup = (TextView)hViewFileProperty.findViewById(R.id.tvFAGroup);
		
		hTVUser.setText(hFile.getUser());			//设置所属用户和用户组
		hTVGroup.setText(hFile.getGroup());
		
		if((hFile.isFile() == true) || (hFile.isCharDevice() == true))//当前选择项是文件或字符设备时
		{
			// Files and character devices have no contents, so the row for contained items is
			// removed instead of left empty.
			hTLItems.removeView(hTRContain);//移除文件包含信息的那一栏
			if(hFile.isCharDevice()==true)
			{
				hTVFileType.setText("字符设备");
				hFileAdapter.customDeviceIcon(hIVFileIcon);
			}
			else
			{
				hTVFileType.setText("文件");
				hFileAdapter.customFileIcon(hFile, hIVFileIcon);//自定义不同格式文件的图标
			}
			// Shows the size twice, as the adapter's friendly text and, in brackets, its decimal
			// text.
			String strFileFriendSize = hFileAdapter.getFileFriendlySize(hFile.length());
			String strFileSize = hFileAdapter.getFileDecimalSize(hFile.length());
			hTVFileSize.setText(strFileFriendSize+" ("+strFileSize+")");
		}
		else if(hFile.isDirectory() == true)//当前选择项是目录时
		{
			// Uses a plain java.io.File of the same path for the adapter's recursive size and
			// count methods, each started from 0.
			File hFiles = new File(hFile.getPath());
			hFileAdapter.customFolderIcon(hFile, hIVFileIcon);
			
			hTVFileType.setText("文件夹");
			
			long nTotalFilesSize = hFileAdapter.getContainFilesSize(hFiles, 0);//计算指定目录内文件的总大小
			String strFileFriendSize = hFileAdapter.getFileFriendlySize(nTotalFilesSize);
			String strFileSize = hFileAdapter.getFileDecimalSize(nTotalFilesSize);
			
			// Counts files and folders in separate passes over the tree, so a large directory is
			// walked several times before the dialog appears.
			int nFileNum = hFileAdapter.getContainFiles(hFiles, 0);
			int nFolderNum = hFileAdapter.getContainFolders(hFiles, 0);
			String strFilesContain = String.format("%d个文件，%d个文件夹", nFileNum, nFolderNum);
			
			hTVFileSize.setText(strFileFriendSize+" ("+strFileSize+")");
			hTVFileContain.setText(strFilesContain);
		}
		
		// Name, parent folder and modified time are set for every entry kind, including one that
		// is neither a file, a device nor a directory, whose type and size keep the layout's
		// defaults.
		hTVFileName.setText(hFile.getName());
		hTVFileLocation.setText(hFile.getParent());
		hTVFileModifyDate.setText(hFile.lastModified());
		
		AlertDialog hAlertDlgFileProp = new AlertDialog.Builder(m_hMainActivity)
		.setTitle("文件属性")
		.setPositiveButton(m_hMainActivity.getString(R.string.btn_text_close), null)
		.create();
		Window w = hAlertDlgFileProp.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Centres the dialog and gives it the same 0.9 alpha as the permission dialog.
		lp.gravity = Gravity.CENTER;		//对话框居中显示
		lp.alpha = 0.9f;					//与后面的桌面有合适的透明效果
		hAlertDlgFileProp.setView(hViewFileProperty);
		hAlertDlgFileProp.show();
	}

}
