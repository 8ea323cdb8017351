/*
 * Wraps Runtime.exec for the basic file commands, one method per command, and each returns the
 * started Process untouched.
 */
package com.sydenex.filemanager;

import java.io.IOException;

/**
 * Starts the shell commands behind UctFile's non-root branches. Each method runs the same command
 * that UctFile writes to su, but as an argument array without a shell, so names with spaces stay
 * one argument. The caller reads the output and waits for the returned Process.
 */
class LinuxFileCommand {

	public Runtime shell; // UctFile 的 root 分支用它执行 su

	public LinuxFileCommand(Runtime hRuntime) {
		shell = hRuntime;
	}

	// 列出目录下的所有文件(含隐藏文件)，每行一项
	public Process ls_lahd(String strFilePath) throws IOException {
		// -a includes names starting with a dot, and -l gives one long-format line per entry,
		// which is the form UctFile's constructor parses by column.
		String[] strCmds = {"ls", "-a", "-l", strFilePath};
		return shell.exec(strCmds);
	}

	public Process moveFile(String strSrcFilePath, String strTarFilePath) throws IOException {
		String[] strCmds = {"mv", strSrcFilePath, strTarFilePath};
		return shell.exec(strCmds);
	}

	public Process copyFile(String strSrcFilePath, String strTarFilePath) throws IOException {
		// -r lets a folder be copied with everything inside it. The rm -r below likewise removes a
		// folder and its contents.
		String[] strCmds = {"cp", "-r", strSrcFilePath, strTarFilePath};
		return shell.exec(strCmds);
	}

	public Process createDirectory(String strFilePath) throws IOException {
		String[] strCmds = {"mkdir", strFilePath};
		return shell.exec(strCmds);
	}

	public Process delete(String strFilePath) throws IOException {
		String[] strCmds = {"rm", "-r", strFilePath};
		return shell.exec(strCmds);
	}

	public Process findFile(String strFilePath) throws IOException {
		// find given only a path prints that path and every path below it, one per line.
		String[] strCmds = {"find", strFilePath};
		return shell.exec(strCmds);
	}
}
