/*
 * Models one file-system entry, built either from one line of long-listing text or from
 * java.io.File, and runs operations on that entry as external commands. When the root flag is set,
 * each operation starts su, writes one quoted command plus exit to its stdin, and judges success
 * by the exit code. Otherwise it calls a LinuxFileCommand helper that returns a running Process.
 * The parsing constructor may itself run a listing to learn whether an absolute link target is a
 * directory. The instance operations all act on m_strFilePath, and a failure's first stderr line
 * is kept for getLastError.
 */
package com.sydenex.filemanager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class UctFile {

	/**
	 * Chooses the su path for listFiles, mkdir, delete, exists, copyTo and renameTo; setRootStatus
	 * can change it after construction, so later calls follow the new value.
	 */
	private boolean m_bIsRoot = false;
	
	// 文件属性
	private boolean m_bIsFile = false; // 是否是文件
	private boolean m_bIsDirectory = false; // 是否是目录
	private boolean m_bIsCharDevice = false; // 是否是字符设备
	private boolean m_bIsHide = false; // 是否是隐藏文件
	private boolean m_bIsLink = false; // 是否是链接文件
	
	/**
	 * Only the '-' branch of the parsing constructor fills this from the listing, so directories,
	 * devices and links parsed from text keep 0; the File constructor uses File.length instead.
	 */
	private long m_nFileSize = 0;

	
	private String m_strFilePermission = ""; // 文件权限
	private String m_strUser = ""; // 该文件的所属用户
	private String m_strGroup = ""; // 该文件的所属组
	private String m_strFileDate = ""; // 文件修改日期
	private String m_strFileName = ""; // 文件名
	/**
	 * Set only for 'l' entries; every other entry returns "" from getLinkName.
	 */
	private String m_strFileLinkName = "";
	private String m_strParent = ""; // 文件所在的文件目录
	private String m_strFilePath = ""; // 文件路径
	/**
	 * Free text carried with the entry; only setMemo and getMemo touch it, and no command reads
	 * it.
	 */
	private String m_strMemo = "";
	
	/**
	 * Holds the first stderr line of the most recent command that exited non-zero; a later success
	 * does not clear it, so read it only right after a false or null result.
	 */
	private String m_strLastError = "";
	
	/**
	 * Non-root commands go through its helper methods, while root commands call exec("su") on its
	 * shell field.
	 */
	public LinuxFileCommand m_hlinuxShell;

	/**
	 * Parses one listing line whose layout is chosen by the first character of the first token;
	 * the line must carry enough tokens for that layout, or indexing throws, and an empty line
	 * fails at charAt(0).
	 */
	public UctFile(String strCurrentPath, String strFileSubInfo, boolean bIsRoot) {
		m_bIsRoot = bIsRoot;
		m_hlinuxShell = new LinuxFileCommand(Runtime.getRuntime());
		m_strParent = strCurrentPath;

		// \d 表示数字,\D表示非数字
		// \s 表示空格,\S表示非空格
		// \w[a-zA-Z0-9_] \W 非字符

		// 空格分割，空格可以是个或多个同时出现
		String[] arrStrFileSubInfo = strFileSubInfo.split(" +");
		
		// Types other than d, -, c and l set no type flag, yet still get permission, user, group
		// and path below.
		char cHeader = arrStrFileSubInfo[0].charAt(0);
		
		// 目录
		if (cHeader == 'd') {
			// The directory layout has no size column: permissions, user, group, date, time, name
			// at indexes 0 to 5; a leading '.' in the name marks it hidden.
			if (arrStrFileSubInfo[5].charAt(0) == '.') {
				m_bIsHide = true;
			}
			m_bIsDirectory = true;
			m_strFileDate = arrStrFileSubInfo[3] + " " + arrStrFileSubInfo[4];
			
			m_strFileName = arrStrFileSubInfo[5];
			// Tokens from index 6 onward are the rest of a name that contained spaces, joined back
			// with single spaces.
			if(arrStrFileSubInfo.length > 5) {
				for(int i=6; i<arrStrFileSubInfo.length; i++) {
					m_strFileName += " " + arrStrFileSubInfo[i];
				}
			}
		}
		// 文件
		else if (cHeader == '-') {
			// A regular file has its size at index 3, which shifts date, time and name one place
			// right compared with a directory.
			if (arrStrFileSubInfo[6].charAt(0) == '.') {
				m_bIsHide = true;
			}
			m_bIsFile = true;
			// A non-numeric size token throws NumberFormatException out of the constructor.
			m_nFileSize = Long.parseLong(arrStrFileSubInfo[3]);
			m_strFileDate = arrStrFileSubInfo[4] + " " + arrStrFileSubInfo[5];
			
			m_strFileName = arrStrFileSubInfo[6];
			if(arrStrFileSubInfo.length > 6) {
				for(int i=7; i<arrStrFileSubInfo.length; i++) {
					m_strFileName += " " + arrStrFileSubInfo[i];
				}
			}
		}
		// 字符设备
		else if (cHeader == 'c') { 
			// Two tokens sit between group and date here, so the date is at 5 to 6 and the name at
			// 7; only that single token is kept as the name and the hidden flag is never set.
			m_bIsCharDevice = true;
			m_strFileDate = arrStrFileSubInfo[5] + " " + arrStrFileSubInfo[6];
			m_strFileName = arrStrFileSubInfo[7];

		}
		// 链接文件
		else if (cHeader == 'l') {
			// Links use date at 3 to 4 and name at 5; the display text is name, three spaces, then
			// tokens 6 and 7 joined, so "x", "->", "/t" gives "x   ->/t".
			m_bIsLink = true;
			m_strFilePath = arrStrFileSubInfo[7];
			// An absolute target is listed as a folder, with a "/" added, to tell its kind. A
			// failed listing (null), as for a file, marks the link as a file; any other result,
			// even an empty list, marks it as a directory. Its path becomes the target itself.
			if (m_strFilePath.charAt(0) == '/') {
				// This runs an external listing during construction with the same root flag; only
				// a null result matters, and a failure also sets m_strLastError.
				List<String> arrFilePaths = doCmdListFilesInfo(m_strFilePath + "/", bIsRoot);
				if (arrFilePaths == null) {
					m_bIsFile = true;
					m_strFileDate = arrStrFileSubInfo[3] + " " + arrStrFileSubInfo[4];
					m_strFileName = arrStrFileSubInfo[5];
					m_strFileLinkName = arrStrFileSubInfo[5] + "   " + arrStrFileSubInfo[6] + arrStrFileSubInfo[7];
				} else {
					m_bIsDirectory = true;
					m_strFileDate = arrStrFileSubInfo[3] + " " + arrStrFileSubInfo[4];
					m_strFileName = arrStrFileSubInfo[5];
					m_strFileLinkName = arrStrFileSubInfo[5] + "   " + arrStrFileSubInfo[6] + arrStrFileSubInfo[7];
				}
				m_strFilePath = arrStrFileSubInfo[7];
			} else {
				m_bIsFile = true;
				m_strFileDate = arrStrFileSubInfo[3] + " " + arrStrFileSubInfo[4];
				m_strFileName = arrStrFileSubInfo[5];
				m_strFileLinkName = arrStrFileSubInfo[5] + "   " + arrStrFileSubInfo[6] + arrStrFileSubInfo[7];
				// For a relative target the path is the link's own entry in the current directory,
				// not the target.
				m_strFilePath = strCurrentPath + "/" + m_strFileName;
			}
		}
		// Drops the type character, so "drwxr-xr-x" becomes "rwxr-xr-x".
		m_strFilePermission = arrStrFileSubInfo[0].substring(1);
		m_strUser = arrStrFileSubInfo[1];
		m_strGroup = arrStrFileSubInfo[2];
		// Links keep the path chosen in their branch; all other entries get parent plus name.
		if(!m_bIsLink) {
			// Avoids a double slash at the root: "/" with "etc" gives "/etc", while "/data" with
			// "app" gives "/data/app".
			if(strCurrentPath.equalsIgnoreCase("/")) {
				m_strFilePath = strCurrentPath + m_strFileName; 
			} else {
				m_strFilePath = strCurrentPath + "/" + m_strFileName;
			}
		}
	}
	
	/**
	 * Fills only path, name, parent, type and size; permission, user, group and date stay "",
	 * hidden and link stay false, and the parent is null for a path without one, such as "/".
	 */
	public UctFile(String strCurrentPath, boolean bIsRoot) {
		m_bIsRoot = bIsRoot;
		m_hlinuxShell = new LinuxFileCommand(Runtime.getRuntime());
		m_strFilePath = strCurrentPath;
		File hNormalFile = new File(strCurrentPath);
		
		m_strFileName = hNormalFile.getName();
		m_strParent = hNormalFile.getParent();
		m_bIsDirectory = hNormalFile.isDirectory();
		m_bIsFile = hNormalFile.isFile();
		m_nFileSize = hNormalFile.length();
	}
	
	public boolean isFile() {
		return m_bIsFile;
	}
	
	public boolean isDirectory() {
		return m_bIsDirectory;
	}
	
	public boolean isHidden() {
		return m_bIsHide; 
	}
	
	public boolean isCharDevice() {
		return m_bIsCharDevice;
	}
	
	public boolean isLink() {
		return m_bIsLink;
	}
	
	public String getName() {
		return m_strFileName;
	}
	
	public String getLinkName() {
		return m_strFileLinkName;
	}
	
	public String getParent() {
		return m_strParent;
	}
	
	public String getPath() {
		return m_strFilePath;
	}
	
	public String getPermission() {
		return m_strFilePermission;
	}
	
	public String lastModified() {
		return m_strFileDate;
	}
	
	public long length() {
		return m_nFileSize;
	}
	
	public String getUser() {
		return m_strUser;
	}
	
	public String getGroup() {
		return m_strGroup;
	}
	
	public String getLastError()
	{
		return m_strLastError;
	}
	
	public void setRootStatus(boolean bIsRoot) {
		m_bIsRoot = bIsRoot;
	}
	
	public void setMemo(String strMemo) {
		m_strMemo = strMemo;
	}
	
	public String getMemo() {
		return m_strMemo;
	}

	/**
	 * Returns the raw listing lines for this path, not parsed entries, and null when the command
	 * fails.
	 */
	public List<String> listFiles() {
		return doCmdListFilesInfo(m_strFilePath, m_bIsRoot);	
	}
	
	public boolean mkdir() {
		return doCmdCreateFolder(m_strFilePath, m_bIsRoot);
	}
	
	public boolean delete() {
		return doCmdDelete(m_strFilePath, m_bIsRoot);
	}
	
	/**
	 * As root, existence means find exited with 0; otherwise File.exists decides, checked with the
	 * app's own rights.
	 */
	public boolean exists() {
		boolean bExist = false;
		
		if(m_bIsRoot) {
			bExist = doCmdFind(m_strFilePath, m_bIsRoot);
		} else {
			File hFile = new File(m_strFilePath);
			bExist = hFile.exists();
		}
		return bExist;
	}
	
	/**
	 * The root path uses cp -r, so a directory is copied with its contents.
	 */
	public boolean copyTo(String strNewPath) {
		return doCmdCopyFile(m_strFilePath, strNewPath, m_bIsRoot);
		
	}
	
	public boolean renameTo(String strNewPath) {
		return doCmdMoveFile(m_strFilePath, strNewPath, m_bIsRoot);
	}

	/**
	 * Always goes through su, whatever m_bIsRoot holds; the argument is passed to chmod as given,
	 * for example "755".
	 */
	public boolean setPermission(String strPermissionNum) {
		return doCmdChmodFile(m_strFilePath, strPermissionNum);
	}
	
	// 将参数用单引号括起，使 shell 不解释其中的特殊字符
	private static String shellQuote(String strArg) {
		// Each inner quote becomes '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s';
		// a null argument becomes 'null'.
		return "'" + String.valueOf(strArg).replace("'", "'\\''") + "'";
	}
	
	// *-----------------------------------------------------------------------------*/
	// * Description: 获得当前目录下的文件名称列表
	// * Input: strFilePath:待获取信息的文件绝对路径, bIsRoot:当前是否为root(高权限)
	// * Output: List<String>: 文件信息列表(包含权限，链接数，拥有者，大小，日期，文件名称等信息), 命令失败时为 null
	// * ---------------------------------------------------------------------------*/
	public List<String> doCmdListFilesInfo(String strFilePath, boolean bIsRoot) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		
		// Each element is one raw stdout line; an empty list means success with no output, unlike
		// null.
		List<String> arrFilePaths = new ArrayList<String>();
		
		try {
			if(!bIsRoot) {
				hProcess = m_hlinuxShell.ls_lahd(strFilePath); // 非root命令
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			} else {
				// su reads commands from its stdin; the trailing exit ends that shell, and closing
				// the stream gives it end of input.
				hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
				DataOutputStream hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
				
				// Quoting keeps a path with spaces or shell characters as a single ls argument.
				String strFullCmd = "ls -a -l " + shellQuote(strFilePath) + "\nexit\n";
				hDOSCmd.write(strFullCmd.getBytes());
				hDOSCmd.flush();
				hDOSCmd.close();
			}
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			String strSingleFileInfo = "";
			// All output is read before waitFor, so ls cannot stall on a full pipe while this
			// thread waits on it.
			while (true) {
				strSingleFileInfo = hInfoReader.readLine();
				if (strSingleFileInfo == null)
					break;
				arrFilePaths.add(strSingleFileInfo);
			}
			
			// On a non-zero exit only the first stderr line is kept, and null tells callers such
			// as the constructor that the path was not listable.
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns, so the process is destroyed and
			// both readers are closed; errors while closing are only printed.
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return arrFilePaths;
	}
	
	// *-----------------------------------------------------------------------------*/
	// * Description: 移动文件
	// * Input: strSrcFilePath:需要移动的源文件, strTarFilePath:文件的目标位置, bIsRoot:当前是否为root(高权限)
	// * Output: return: true 执行成功, false 执行失败
	// * ---------------------------------------------------------------------------*/
	public boolean doCmdMoveFile(String strSrcFilePath, String strTarFilePath, boolean bIsRoot) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		
		try {
			if(!bIsRoot) {
				hProcess = m_hlinuxShell.moveFile(strSrcFilePath, strTarFilePath); // 非root命令
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			} else {
				hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
				DataOutputStream hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
				
				// Both paths are quoted separately, so each reaches mv as one argument.
				String strFullCmd = "mv " + shellQuote(strSrcFilePath) + " " + shellQuote(strTarFilePath) + "\nexit\n";
				hDOSCmd.write(strFullCmd.getBytes());
				hDOSCmd.flush();
				hDOSCmd.close();
			}
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			// Success rests only on exit code 0; stdout is opened but not read here.
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	// *-----------------------------------------------------------------------------*/
	// * Description: 复制文件
	// * Input: strSrcFilePath:需要复制的源文件, strTarFilePath:文件的目标位置, bIsRoot:当前是否为root(高权限)
	// * Output: return: true 执行成功, false 执行失败
	// * ---------------------------------------------------------------------------*/
	public boolean doCmdCopyFile(String strSrcFilePath, String strTarFilePath, boolean bIsRoot) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		
		try {
			if(!bIsRoot) {
				hProcess = m_hlinuxShell.copyFile(strSrcFilePath, strTarFilePath); // 非root命令
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			} else {
				hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
				DataOutputStream hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
				
				// The -r flag makes the root path copy directories recursively.
				String strFullCmd = "cp -r " + shellQuote(strSrcFilePath) + " " + shellQuote(strTarFilePath) + "\nexit\n";
				hDOSCmd.write(strFullCmd.getBytes());
				hDOSCmd.flush();
				hDOSCmd.close();
			}
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return false;
			}
			
			// Stdout is read to its end and discarded; copy output is not used.
			String strSingleFileInfo = "";
			while (true) {
				strSingleFileInfo = hInfoReader.readLine();
				if (strSingleFileInfo == null)
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Creates one directory at the given path; without -p, the root path's mkdir fails when the
	 * parent is missing or the entry already exists, returning false with m_strLastError set.
	 */
	public boolean doCmdCreateFolder(String strFilePath, boolean bIsRoot) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		// Kept outside the try block so the finally block can close it again on every exit path.
		DataOutputStream hDOSCmd = null;
		
		try {
			if(!bIsRoot) {
				hProcess = m_hlinuxShell.createDirectory(strFilePath); // 非root命令
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			} else {
				hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
				hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
				
				String strFullCmd = "mkdir " + shellQuote(strFilePath) + "\nexit\n";
				hDOSCmd.write(strFullCmd.getBytes());
				hDOSCmd.flush();
				hDOSCmd.close();
			}
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
				if(hDOSCmd != null) {
					hDOSCmd.close();
					hProcess.destroy();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Deletes the path; the root path uses rm -r, so a directory is removed with everything under
	 * it.
	 */
	public boolean doCmdDelete(String strFilePath, boolean bIsRoot) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		DataOutputStream hDOSCmd = null;
		
		try {
			if(!bIsRoot) {
				hProcess = m_hlinuxShell.delete(strFilePath); // 非root命令
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			} else {
				hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
				hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
				String strFullCmd = "rm -r " + shellQuote(strFilePath) + "\nexit\n";
				hDOSCmd.write(strFullCmd.getBytes());
				hDOSCmd.flush();
				hDOSCmd.close();
			}
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
				if(hDOSCmd != null) {
					hDOSCmd.close();
					hProcess.destroy();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Has no non-root branch: chmod always runs inside su, and a non-zero exit returns false with
	 * m_strLastError set.
	 */
	private boolean doCmdChmodFile(String strFilePath, String strPermission) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		DataOutputStream hDOSCmd = null;
		
		try {
			hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
			hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
			// For "755" and /a b this writes chmod '755' '/a b' followed by exit.
			String strFullCmd = "chmod " + shellQuote(strPermission) + " " + shellQuote(strFilePath) + " \nexit\n";
			hDOSCmd.write(strFullCmd.getBytes());
			hDOSCmd.flush();
			hDOSCmd.close();
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
				if(hDOSCmd != null) {
					hDOSCmd.close();
					hProcess.destroy();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	// *-----------------------------------------------------------------------------*/
	// * Description: 搜索文件路径
	// * Input: strFilePath:需要找的目标文件路径, bIsRoot:当前是否为root(高权限)
	// * Output: return: true 执行成功, false 执行失败
	// * ---------------------------------------------------------------------------*/
	public boolean doCmdFind(String strFilePath, boolean bIsRoot) {
		Process hProcess = null;
		BufferedReader hInfoReader = null;
		BufferedReader hErrInfoReader = null;
		DataOutputStream hDOSCmd = null;
		
		try {
			if(!bIsRoot) {
				// The non-root search goes through the helper's findFile, which returns the
				// running process.
				hProcess = m_hlinuxShell.findFile(strFilePath); // 非root命令
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			} else {
				hProcess = m_hlinuxShell.shell.exec("su"); // 切换到root帐号
				hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
				hDOSCmd = new DataOutputStream(hProcess.getOutputStream());
				String strFullCmd = "find " + shellQuote(strFilePath) + "\nexit\n";
				hDOSCmd.write(strFullCmd.getBytes());
				hDOSCmd.flush();
				hDOSCmd.close();
			}
			hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
			
			// The output is read to the end and discarded, so find never waits on a full pipe.
			String strSingleFileInfo = "";
			while (true) {
				strSingleFileInfo = hInfoReader.readLine();
				if (strSingleFileInfo == null)
					break;
			}
			
			// Only the exit code is used: 0 means find could reach the path, and any other code
			// returns false.
			if(hProcess.waitFor() != 0) {
				m_strLastError = hErrInfoReader.readLine();
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (hProcess != null) {
				hProcess.destroy();
			}
			try {
				if (hErrInfoReader != null) {
					hErrInfoReader.close();
				}
				if (hInfoReader != null) {
					hInfoReader.close();
				}
				if(hDOSCmd != null) {
					hDOSCmd.close();
					hProcess.destroy();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
