/*
 * Runs Linux shell commands from Java to test for root access, read and change partition mount
 * modes, report partition sizes and search for files. Apart from isRoot, each public method calls
 * a private helper that starts a process with Runtime.exec. The mount and df helpers run their
 * command directly and return its output as a list of lines. Remounting, and searching with root,
 * start su instead and write a command line followed by exit to its stdin. Callers pick fixed line
 * indexes and fixed character or field positions out of those lists, so results depend on the
 * command output keeping that layout. No state is kept between calls: each query starts a fresh
 * process, and each helper destroys it and closes its streams in a finally block.
 */
package com.sydenex.filemanager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/************************************************************************/
/*
 * All utilities works in Linux environment by using command-line.
 * 1. Visit the root or system partition of Android Linux directly by mounting it
 *    as writable or readable.
 * 2. Use "df" command to get usage info of Android's file system.
 * 3. Use "mount" command to find out if root and system partition are writable.
 * 4. Use "find" command to do file searching by keyword.
 */
/************************************************************************/

public class LinuxUtilityCmd {
	
	/************************************************************************/
	/* Determines if app can be obtain root privileges.                                                                    */
	/************************************************************************/
	public static boolean isRoot(long wait) throws IOException, InterruptedException {
    	boolean blnIsRoot = false;  // Assume it's non-root at first.
        Process p;
        
        // Throws IOException if su cannot be started, and callers must handle it; no command is
        // written to this su process.
        p = Runtime.getRuntime().exec("su");
        // su is given wait milliseconds to start and print any error; the check below only sees
        // what has reached the error stream within that time.
        Thread.sleep(wait);
        
        BufferedReader errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        // Output nothing is expected for taking root privileges.
        if (errReader.ready()) {  // Could read from "in"?
        	p.destroy();  // Release the process.
        }else{
        	// True only when nothing is ready on stderr after the wait; the process is destroyed
        	// in both branches, so su is not left running.
        	blnIsRoot = true;
        	p.destroy();  // Release the process.
        }        

        return blnIsRoot;    
	}

	/************************************************************************/
	/* Finds files by the keyword.                                                                     */
	/************************************************************************/
	public static List<String> findKeyResult(String strFindLoc, String strKey, boolean bIsRoot){
		// A slash is appended, so "/sdcard" is searched as "/sdcard/"; the result is find's
		// output, one path per line, empty when nothing matches and possibly partial if reading
		// fails.
		String strLoc = strFindLoc + "/";
		return doCmdFind(strLoc, strKey, bIsRoot);
	}
	
	/************************************************************************/
	/* Is rootfs writable                                                                     */
	/************************************************************************/
	public static boolean isRootfsWrite() {
		boolean blnIsRootfsWrite;
		// null means mount could not be run or exited with a non-zero code, which is reported as
		// not writable.
		List<String> arrFilePaths = doCmdMountInfo();
		if (arrFilePaths != null) {
			// Compares the characters at indexes 16 and 17 of the first mount line with rw,
			// ignoring case; this relies on that line's fixed layout, and an empty list or a
			// shorter line throws a runtime exception rather than returning false.
			if (arrFilePaths.get(0).substring(16, 18).equalsIgnoreCase("rw")) {
				blnIsRootfsWrite = true;
			} else {
				blnIsRootfsWrite = false;
			}
		} else {
			blnIsRootfsWrite = false;
		}

		return blnIsRootfsWrite;
	}

	/************************************************************************/
	/* Is system writable                                                                     */
	/************************************************************************/
	public static boolean isSystemWrite() {
		boolean blnIsSystemWrite;
		List<String> arrFilePaths = doCmdMountInfo();
		if (arrFilePaths != null) {
			// Same check as for rootfs, but on the ninth mount line (index 8) at characters 35 and
			// 36, so at least nine lines of at least 37 characters are needed.
			if (arrFilePaths.get(8).substring(35, 37).equalsIgnoreCase("rw")) {
				blnIsSystemWrite = true;
			} else {
				blnIsSystemWrite = false;
			}
		} else {
			blnIsSystemWrite = false;
		}

		return blnIsSystemWrite;
	}
	
	/************************************************************************/
	/* Mount root partition as writable or read-only                                                                     */
	/************************************************************************/
	public static boolean mountRootPathToRW(boolean bIsRW) {
		if (bIsRW) {
			// The device and mount point are passed as one string, giving "mount -o rw,remount
			// rootfs / "; the result is true only when su exits with 0.
			return mountFileSystem("rootfs /", "rw");
		} else {
			return mountFileSystem("rootfs /", "ro");
		}
	}		
	
	/************************************************************************/
	/* Mount system partition as writable or read-only                                                                     */
	/************************************************************************/
	public static boolean mountSystemPathToRW(boolean bIsRW) {
		if (bIsRW) {
			// The block device path is fixed in the code, so this remount only ever targets that
			// device at /system.
			return mountFileSystem("/dev/block/mmcblklp21 /system", "rw");
		} else {
			return mountFileSystem("/dev/block/mmcblklp21 /system", "ro");
		}
	}		
	

	/************************************************************************/
	/* Get space size of SD card partition                                                                     */
	/************************************************************************/
	public static long[] getSDCardSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];
		String[] arrStrSubInfo;
		int nLoc;
		
		// df is run again on every call, so each of these space methods reflects the state at the
		// time it is called.
		List<String> arrInfos = doCmdDFInfo();
		// A null list comes from an exception while running df and is passed on as a null result
		// instead of an array.
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// The ninth df line (index 8) is split on runs of spaces, and fields 1, 3 and 5 become
			// the three sizes; for example the fields "x 2048K y 1024K z 1024K" give {2048, 1024,
			// 1024}.
			arrStrSubInfo = arrInfos.get(8).split(" +");
			// Each value is cut before its K, so "2048K" has K at index 4 and gives "2048"; a
			// field without K makes indexOf return -1 and substring throw, and the number must fit
			// in an int because Integer.parseInt runs before widening to long.
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}


	/************************************************************************/
	/* Get space size of system partition                                                                     */
	/************************************************************************/
	public static long[] getSystemSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// Same parsing as the SD card method, applied to the third df line (index 2).
			arrStrSubInfo = arrInfos.get(2).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}	

	
	/************************************************************************/
	/* Get space size of partitions of system, vold, dev, data, cache, tmp, pds, preinstall                                                                     */
	/************************************************************************/
	public static long[] getDataSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// Same parsing as the other space methods, applied to the fourth df line (index 3).
			arrStrSubInfo = arrInfos.get(3).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}
	
	/**
	 * Returns the three sizes from the first df line (index 0), parsed field by field like the
	 * other space methods, or null when df fails.
	 */
	public static long[] getDevSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			arrStrSubInfo = arrInfos.get(0).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}
	
	public static long[] getCacheSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// Same parsing, applied to the fifth df line (index 4); fewer df lines make get throw.
			arrStrSubInfo = arrInfos.get(4).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}	
	
	public static long[] getTmpSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// Same parsing, applied to the sixth df line (index 5).
			arrStrSubInfo = arrInfos.get(5).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}	
	
	public static long[] getPdsSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// Same parsing, applied to the seventh df line (index 6).
			arrStrSubInfo = arrInfos.get(6).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}	
	
	public static long[] getPreinstallSpaceInfo() {
		long[] nSpaceSize;
		nSpaceSize = new long[3];  
		String[] arrStrSubInfo;
		int nLoc;
		
		List<String> arrInfos = doCmdDFInfo();
		if (arrInfos == null) {
			nSpaceSize = null;
		} else {
			// Same parsing, applied to the eighth df line (index 7).
			arrStrSubInfo = arrInfos.get(7).split(" +");
			nLoc = arrStrSubInfo[1].indexOf("K");
			nSpaceSize[0] = Integer.parseInt(arrStrSubInfo[1].substring(0, nLoc));
			nLoc = arrStrSubInfo[3].indexOf("K");
			nSpaceSize[1] = Integer.parseInt(arrStrSubInfo[3].substring(0, nLoc));
			nLoc = arrStrSubInfo[5].indexOf("K");
			nSpaceSize[2] = Integer.parseInt(arrStrSubInfo[5].substring(0, nLoc));
		}

		return nSpaceSize;
	}			
	

	/************************************************************************/
	/* Remounts the given partition with the given permission.              */
	/* Returns false if the mount command exits with an error or cannot run.*/
	/************************************************************************/
	private static boolean mountFileSystem(String strFileSystem, String strPermission) {
		String strFullCmd;			
		Process hProcess = null;		
		BufferedReader hErrInfoReader = null;
		BufferedReader hInfoReader = null;
		DataOutputStream hDOSCmd = null;	
		
	    try {
	    	// su is started without arguments and acts as a shell that reads commands from its
	    	// stdin.
	    	hProcess = Runtime.getRuntime().exec("su");	    		
    		hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));

			hDOSCmd = new DataOutputStream(hProcess.getOutputStream());   			    		
    		// The mount command is written to su's stdin rather than passed to exec, so it runs
    		// with root privileges. For example, rw and "rootfs /" give "mount -o rw,remount rootfs
    		// / " followed by exit.
    		strFullCmd = "mount -o " + strPermission + ",remount " + strFileSystem + " \nexit\n";		    		    		
    		hDOSCmd.write(strFullCmd.getBytes());
    		hDOSCmd.flush();
    		// Closing stdin after the trailing exit lets su end, so waitFor below can return.
    		hDOSCmd.close();

    		hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));

    		// Exit code 0 means the remount worked; any other code makes the method return false
    		// after reading one line of error output.
    		if (hProcess.waitFor() != 0) {    
    			hErrInfoReader.readLine();		    				    			
    			return false;
    		}	    			    					

	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    	return false;
	    } catch (IOException e) {
	    	e.printStackTrace();			    	
	    	return false;
        } finally {
        	// Runs on every path, including the early returns, destroying the process and closing
        	// the streams; a failure while closing is only printed.
        	if (hProcess != null)
        		hProcess.destroy();  // Release the process.
        	try {			    			
    	    	if (hErrInfoReader != null)
    	    		hErrInfoReader.close();
    	    	if (hInfoReader != null)
    	    		hInfoReader.close();
    	    	if (hDOSCmd != null){
    	    		hDOSCmd.close();
    				hProcess.destroy();  // Release the process.	
    	    	}
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }				    		
        }

		// Reached only when su exited with code 0 and no exception occurred.
		return true;
	}	
	
	
	/************************************************************************/
	/* Checks mounting info.                                                                     */
	/************************************************************************/		
	private static List<String> doCmdMountInfo() {
		List<String> arrFilePaths =  new ArrayList<String>();
		
		Process hProcess = null;		
		BufferedReader hErrInfoReader = null;
		BufferedReader hInfoReader = null;
		DataOutputStream hDOSCmd = null;	
			
		String strSingleFileInfo;

		try {	
    		String[] strCmds = {"mount"};
    		// mount runs without su and prints the current mounts, one per line.
    		hProcess = Runtime.getRuntime().exec(strCmds);
    		
    		hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));

    		hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));

    		// Waits for mount to exit before reading its output; a non-zero exit returns null,
    		// which the writability checks treat as not writable.
    		if (hProcess.waitFor() != 0) {   
    			hErrInfoReader.readLine();		    				    			
    			return null;
        	}
    		
    		// Every output line is kept in order, because callers pick lines by position.
    		while ((strSingleFileInfo = hInfoReader.readLine()) != null) {
    			arrFilePaths.add(strSingleFileInfo);
        	}		    		
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    	return null;
	    } catch (IOException e) {
	    	e.printStackTrace();			    	
	    	return null;
        } finally {
        	if (hProcess != null)
        		hProcess.destroy();  // Release the process.
        	try {			    			
    	    	if (hErrInfoReader != null)
    	    		hErrInfoReader.close();
    	    	if (hInfoReader != null)
    	    		hInfoReader.close();
    	    	if (hDOSCmd != null){
    	    		hDOSCmd.close();
    				hProcess.destroy();  // Release the process.	
    	    	}
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }				    		
        }
		
		return arrFilePaths;
	}
	
	
	/************************************************************************/
	/* Checks the space information of the partitions.                      */
	/************************************************************************/	
	private static List<String> doCmdDFInfo() {
		List<String> arrFilePaths =  new ArrayList<String>();
		
		Process hProcess = null;		
		BufferedReader hErrInfoReader = null;
		BufferedReader hInfoReader = null;
		DataOutputStream hDOSCmd = null;	
			
		String strSingleFileInfo;

		try {	
    		String[] strCmds = {"df"};
    		hProcess = Runtime.getRuntime().exec(strCmds);
    		
    		hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));

    		hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));

    		// The exit code is ignored here, unlike for mount, so whatever df printed is returned;
    		// only an exception gives null.
    		hProcess.waitFor();
    		
    		// Lines are kept in df's order, since the space methods index into this list by
    		// position.
    		while ((strSingleFileInfo = hInfoReader.readLine()) != null) {
    			arrFilePaths.add(strSingleFileInfo);
        	}		    		
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    	return null;
	    } catch (IOException e) {
	    	e.printStackTrace();			    	
	    	return null;
        } finally {
        	if (hProcess != null)
        		hProcess.destroy();  // Release the process.
        	try {			    			
    	    	if (hErrInfoReader != null)
    	    		hErrInfoReader.close();
    	    	if (hInfoReader != null)
    	    		hInfoReader.close();
    	    	if (hDOSCmd != null){
    	    		hDOSCmd.close();
    				hProcess.destroy();  // Release the process.	
    	    	}
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }				    		
        }
		
		return arrFilePaths;
	}

	/************************************************************************/
	/* Finds files by keyword.                                                          */
	/************************************************************************/	
	private static List<String> doCmdFind(String strFindLoc, String strKey, boolean bIsRoot) {
		List<String> arrFindResult = new ArrayList<String>();		
		
		Process hProcess = null;		
		BufferedReader hErrInfoReader = null;
		BufferedReader hInfoReader = null;
		DataOutputStream hDOSCmd = null;	
			
		String strSingleFileInfo;
		String strFullCmd;

		try {
			// With root, find runs inside su so it can enter folders the app cannot read; the path
			// and key are single-quoted because the shell would otherwise split them on spaces or
			// expand wildcards in the key.
			if (bIsRoot) {
	    		hProcess = Runtime.getRuntime().exec("su");
	    		
	    		hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
	
				hDOSCmd = new DataOutputStream(hProcess.getOutputStream());	    		
	    		strFullCmd = "find " + quoteForShell(strFindLoc) + " -name " +  quoteForShell(strKey) + " \nexit\n";		    		    		
	    		hDOSCmd.write(strFullCmd.getBytes());
	    		hDOSCmd.flush();
	    		hDOSCmd.close();
			} else {			
				
	    		// Without root, the arguments go to exec as an array, so no shell parses them and
	    		// the key is handed to find unquoted as a name pattern.
	    		String[] strCmds = {"find", strFindLoc, "-name", strKey};
	    		hProcess = Runtime.getRuntime().exec(strCmds);
	    		
	    		hErrInfoReader = new BufferedReader(new InputStreamReader(hProcess.getErrorStream()));
			}
    		// find's error lines, such as folders it may not open, are read off and dropped on
    		// their own thread, so a full error pipe cannot stop find while its output is read.
    		final BufferedReader hErrDrain = hErrInfoReader;
    		new Thread(new Runnable() {
    			public void run() {
    				try {
    					while (hErrDrain.readLine() != null) {
    					}
    				} catch (IOException e) {
    					// Closed below once find has ended.
    				}
    			}
    		}).start();
    		hInfoReader = new BufferedReader(new InputStreamReader(hProcess.getInputStream()));
    		// The output is read to its end before waiting for find. On an exception the partial
    		// list, possibly empty, is returned.
    		while ((strSingleFileInfo = hInfoReader.readLine()) != null) {
    			arrFindResult.add(strSingleFileInfo);
        	}		    		
    		// Waits only after stdout has ended; the exit code is not checked, so results are
    		// returned even when find reported errors.
    		hProcess.waitFor();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();			    	
        } finally {
        	if (hProcess != null)
        		hProcess.destroy();  // Release the process.
        	try {			    			
    	    	if (hErrInfoReader != null)
    	    		hErrInfoReader.close();
    	    	if (hInfoReader != null)
    	    		hInfoReader.close();
    	    	if (hDOSCmd != null){
    	    		hDOSCmd.close();
    				hProcess.destroy();  // Release the process.	
    	    	}
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }				    		
        }
		
		return arrFindResult;
	}		

	/************************************************************************/
	/* Wraps an argument in single quotes so the shell passes it literally. */
	/************************************************************************/	
	private static String quoteForShell(String strArg) {
		// Each embedded quote becomes '\'' which ends the quoted part, adds an escaped quote and
		// reopens it; for example it's becomes 'it'\''s'. A null argument becomes 'null'.
		return "'" + String.valueOf(strArg).replace("'", "'\\''") + "'";
	}
}
