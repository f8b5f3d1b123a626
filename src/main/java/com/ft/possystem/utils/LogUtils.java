/*
 * Collects device logs by running shell commands through ShellUtils, and manages the resulting
 * files under a Logcat folder on external storage. Each catch method builds one logcat, dmesg or
 * bugreport command line, runs it through shellUtils.execCommand, logs the output and returns the
 * result code. Stopping works through the process list: stopCatchLogNow runs ps, parses its rows
 * into ProcessInfo records and kills a logcat process owned by the same Linux user as this app,
 * after first destroying the process held by shellUtils. The remaining helpers size, count, delete
 * or pick files in those folders, and append timestamped lines to a record file.
 */
package com.ft.possystem.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ft.possystem.log.ProcessInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtils {
	private static final String TAG = "LogUtils";
	ShellUtils shellUtils;
	Context context;
	public LogUtils(ShellUtils shellUtils, Context context) {
		this.shellUtils = shellUtils;
		this.context = context;
	}

	/**
	 * Drains one process stream on its own thread so the caller never blocks on it; lines are kept
	 * only when a list was supplied, and otherwise they are read and dropped.
	 */
	class StreamConsumer extends Thread {

		InputStream is;
		List<String> list;

		StreamConsumer(InputStream is) {
			this.is = is;
		}

		StreamConsumer(InputStream is, List<String> list) {
			this.is = is;
			this.list = list;
		}

		/**
		 * Runs until end of stream, which comes when the child process closes that stream; an
		 * IOException ends the loop early and leaves the list holding the lines read so far.
		 */
		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				/* read process console outputs */
				while ((line = br.readLine()) != null) {
					if (list != null) {
						list.add(line);
					}
				}

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * 获取包含进程相关信息列表
	 * @param orgProcessList 原始进程信息列表
	 * @return 进程信息列表
	 */
	private List<ProcessInfo> getProcessInfoList(List<String> orgProcessList){
		List<ProcessInfo> procInfoList = new ArrayList<ProcessInfo>();
		// Starts at index 1 because the first ps row is the column header. Splitting on single
		// spaces yields empty strings wherever columns are padded, and the inner loop drops those,
		// so a padded row of nine columns becomes nine tokens.
		for(int i=1;i<orgProcessList.size();i++){
			String processInfo = orgProcessList.get(i);
			String[] proStr = processInfo.split(" ");//取单个进程信息
			List<String> orgInfo = new ArrayList<String>();
			for(String str : proStr){//去空白信息
				if(!"".equals(str)){
					orgInfo.add(str);
				}
			}
			// Rows with any other token count are skipped without notice; of the nine columns only
			// the first three and the last are kept.
			if(orgInfo.size() == 9){//若信息正确
				ProcessInfo pInfo = new ProcessInfo();
				pInfo.user = orgInfo.get(0);//获取用户
				pInfo.pid = orgInfo.get(1);//获取PID
				pInfo.ppid = orgInfo.get(2);//获取父PID
				pInfo.name = orgInfo.get(8);//获取进程名
				procInfoList.add(pInfo);
			}
		}
		return procInfoList;
	}
	
	/**
	 * 获取当前所有进程信息
	 * @return 所有进程信息列表
	 */
	private List<String> getAllProcess(){
		Process proc = null;
		List<String> orgProcList = new ArrayList<String>();
		try {
			// The returned list holds the raw ps lines, header included. If exec or waiting
			// throws, the exception is logged and whatever lines were already collected are
			// returned, possibly none; a nonzero exit code is only logged.
			proc = Runtime.getRuntime().exec("ps");
			StreamConsumer errorConsumer =
					new StreamConsumer(proc.getErrorStream());
			StreamConsumer outputConsumer =
					new StreamConsumer(proc.getInputStream(), orgProcList);

			// Both streams are drained while waitFor runs, so the ps process cannot block on
			// unread output, and both readers finish before the list is returned.
			errorConsumer.start();
			outputConsumer.start();

			if (proc.waitFor() != 0) {
				Log.e(TAG, "getAllProcess proc.waitFor() != 0");
			}
			errorConsumer.join();
			outputConsumer.join();
		} catch (Exception e) {
			Log.e(TAG, "getAllProcess failed", e);
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				Log.e(TAG, "getAllProcess failed", e);
			}
		}
		return orgProcList;
	}
	
	private boolean killLogcatProc(List<ProcessInfo> allProcList){
		// The process held by shellUtils is destroyed first, and only then is the ps listing
		// searched for a logcat process.
		Process process = shellUtils.getProcess();
		if(process != null) {
			process.destroy();
		}
		String packName = context.getPackageName();
		String myUser = getAppUser(packName, allProcList);
		// Only a process named logcat (compared case-insensitively) whose user equals the user of
		// this app's package row is killed, and only the first such match, after which true is
		// returned. If no row carries the package name, myUser is null, no user compares equal,
		// and false is returned.
		for(ProcessInfo processInfo : allProcList){
			if(processInfo.name.toLowerCase().equals("logcat") && processInfo.user.equals(myUser)){
				android.os.Process.killProcess(Integer.parseInt(processInfo.pid));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取应用用户名(linux下)
	 * @param packName 包名
	 * @return 用户名
	 */
	private String getAppUser(String packName, List<ProcessInfo> allProcList){
		// Matches the package name exactly against the last ps column and returns the user of the
		// first match; null when the app's own row is absent.
		for( ProcessInfo processInfo : allProcList){
			if(processInfo.name.equals(packName)){
				return processInfo.user;
			}
		}
		return null;
	}
	
	public boolean stopCatchLogNow(){
		// Each call takes a fresh ps snapshot, so the result reflects the processes alive at the
		// moment ps ran.
		List<String> orgProcessList = getAllProcess();
		List<ProcessInfo> processInfoList = getProcessInfoList(orgProcessList);
		return killLogcatProc(processInfoList);
	}

	//递归删除目录下的文件
	public void deleAllLogFiles(File dir) {
		if (dir.exists()) {
			// The recursion deletes only plain files; directories, dir itself included, are left
			// in place. A path that does not exist is ignored.
			if(dir.isDirectory()) {
				File[] children = dir.listFiles();
				for (File f : children) {
					deleAllLogFiles(f);
				}

			}else {
				dir.delete();
			}

		}
	}

	//获取这些文件的总大小
	public long getAllFiles(File dir) {
		// Sums the byte lengths of all files beneath dir, or returns dir's own length if it is a
		// file; an empty directory gives 0 and a missing path gives -1.
		if (dir.exists()) {
			if(dir.isDirectory()) {
				File[] children = dir.listFiles();
				long size = 0;
				for (File f : children) {
					size += getAllFiles(f);
				}
				return size;
			}else {
				return dir.length();
			}
		}
		return -1;
	}

	private String getFilePath(String path, long times){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		String formatStr =formatter.format(new Date(times));
		return path + File.separator + formatStr +".txt";
	}

	//获取日志保存目录，目录不存在时创建
	public String getFileSavePath(String path,boolean isRootDir){
		// Returns null when external storage is not mounted. With isRootDir true, the Logcat root
		// path is returned without being created and path is ignored; otherwise Logcat/path is
		// created with mkdirs when absent and its absolute path is returned.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = Environment.getExternalStorageDirectory();
			if(isRootDir){
				return file.getAbsolutePath() + File.separator + "Logcat";
			}
			String mpath=file.getAbsolutePath()+File.separator+"Logcat"+File.separator+path;
			File logFile = new File(mpath);
			if(!logFile.exists()){
				logFile.mkdirs();
			}
			return logFile.getAbsolutePath();
		}
		return null;
	}

	public int catchMainLogcat(String absolutePath, int logsize, int lognumber) {
		List<String> commandList = new ArrayList<String>();
		File dir = new File(absolutePath);
		// The output directory is created first so that logcat can open mainlog.txt inside it.
		if(!dir.exists()){
			dir.mkdirs();
		}
		//logsize按兆换算后除以1000作为单个日志文件的轮转大小
		commandList.add("logcat -f " + absolutePath + File.separator + "mainlog.txt -r " + logsize*1024*1024/1000 + " -n " + (lognumber -1) +" -vtime");
		// The returned result code comes from shellUtils; the success and error messages are only
		// logged.
		ShellUtils.CommandResult result = shellUtils.execCommand(commandList, false);
		Log.i(TAG, "catchMainLogcat:successMsg= "+result.successMsg);
		Log.i(TAG, "catchMainLogcat:errorMsg= "+result.errorMsg);
		Log.i(TAG, "catchMainLogcat:result= "+result.result);
		return result.result;
	}

	public int catchKernelLog(String absolutePath) {
		List<String> commandList = new ArrayList<String>();
		File dir = new File(absolutePath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// No separator is inserted here, so absolutePath must already end with one.
		commandList.add("dmesg > "+ absolutePath +"kernellog.txt");
		ShellUtils.CommandResult result = shellUtils.execCommand(commandList, false);
		Log.i(TAG, "catchKernelLog:successMsg= "+result.successMsg);
		Log.i(TAG, "catchKernelLog:errorMsg= "+result.errorMsg);
		Log.i(TAG, "catchKernelLog:result= "+result.result);
		return result.result;
	}

	/**
     * 获取event log信息
     */
	public int catchEventLog(String absolutePath){
		// Unlike the main and radio captures, this creates no directory and passes no rotation
		// size or count.
		List<String> commandList = new ArrayList<String>();
        // absolutePath is used as the output file itself, not as a directory.
        commandList.add("logcat -b events -f " + absolutePath);
		ShellUtils.CommandResult result = shellUtils.execCommand(commandList, false);
		Log.i(TAG, "catchEventLog:successMsg= "+result.successMsg);
		Log.i(TAG, "catchEventLog:errorMsg= "+result.errorMsg);
		Log.i(TAG, "catchEventLog:result= "+result.result);
		return result.result;
	}

	public int catchRadioLog(String absolutePath, int logsize, int lognumber) {
		List<String> commandList = new ArrayList<String>();
		// Uses the same rotation arithmetic as catchMainLogcat but writes radiolog.txt; no
		// directory is created here, so it must already exist.
		commandList.add("logcat -b radio -f " + absolutePath + File.separator + "radiolog.txt -r " + logsize*1024*1024/1000 + " -n " + (lognumber -1 )+" -vtime");
		ShellUtils.CommandResult result = shellUtils.execCommand(commandList, false);
		Log.i(TAG, "catchRadioLog:successMsg= "+result.successMsg);
		Log.i(TAG, "catchRadioLog:errorMsg= "+result.errorMsg);
		Log.i(TAG, "catchRadioLog:result= "+result.result);
		return result.result;
	}

	public int catchBugreportLog(String absolutePath) {
		List<String> commandList = new ArrayList<String>();
		// The shell redirection writes bugreport output to absolutePath itself and replaces any
		// existing file there.
		commandList.add("bugreport > " + absolutePath);
		ShellUtils.CommandResult result = shellUtils.execCommand(commandList, false);
		Log.i(TAG, "catchBugreportLog:successMsg= "+result.successMsg);
		Log.i(TAG, "catchBugreportLog:errorMsg= "+result.errorMsg);
		Log.i(TAG, "catchBugreportLog:result= "+result.result);
		return result.result;
	}

	public void clearLogCache() {
		List<String> commandList = new ArrayList<String>();
		// logcat -c clears the log buffers; the command's result is discarded.
		commandList.add("logcat -c");
		shellUtils.execCommand(commandList, false);
	}

	public File getOldFile(File maxDir){
		// The folder resolves to the relative path sdcard/Logcat/ followed by maxDir's path
		// string.
		File scFileDir = new File("sdcard/Logcat/" +maxDir);
		File[] trxFiles = scFileDir.listFiles();
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// With zero or one entries, null is returned. Each file name must have digits between its
		// first underscore and the dot that follows, so a_12.txt maps to 12, and other names
		// throw. The file with the smallest number is returned.
		if(trxFiles.length>1) {
			for(int i=0;i<trxFiles.length;i++){
				String name = trxFiles[i].getName();
				String key = trxFiles[i].getAbsolutePath();
				int value = Integer.valueOf(name.split("_")[1].split("\\.")[0]);
				map.put(key, value);
			}
			return new File(getMaxDir(map,false));
		}
		return null;
	}

	public String getMaxDir(HashMap map,boolean isMax){
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String,Integer>>(map.entrySet());
		// Sorts entries in ascending order of value by subtraction. isMax false picks the key with
		// the smallest value, and true the key with the largest. An empty map throws
		// IndexOutOfBoundsException.
		Collections.sort(list, new Comparator<Map.Entry<String,Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> lhs,
					Map.Entry<String, Integer> rhs) {
				return lhs.getValue()-rhs.getValue();
			}
		});

		if(!isMax){
			return  list.get(0).getKey();
		}
		return list.get(list.size()-1).getKey();
	}

	public int getFileDirSize(String dir){
		File scFileDir = new File("sdcard/Logcat/" +dir);
		// Counts direct children only, files and subfolders alike; returns -1 when the folder is
		// absent.
		if(scFileDir.exists()){
			File[] trxFiles = scFileDir.listFiles();
			return trxFiles.length;
		}
		return -1;
	}

	public void clearMLogCache() {
		List<String> commandList = new ArrayList<>();
		// Runs the same command as clearLogCache.
		commandList.add("logcat -c");
		shellUtils.execCommand(commandList, false);
	}

	/**
     * 向指定文件追加一条带时间的记录
     * @param path 记录文件路径
     * @param info 记录内容
     * @param isNeedRecordUserClick 是否记录用户手动停止
     * @param isLive 日志服务是否存在
     */
	public static void recordLog(String path, String info, boolean isNeedRecordUserClick, boolean isLive){
		try (FileWriter fileWriter = new FileWriter(path, true)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = formatter.format(new Date(System.currentTimeMillis()));
			// When isNeedRecordUserClick is true, info is ignored and the line records the stop
			// time and isLive; otherwise the line is time:info. Append mode keeps earlier lines,
			// and try-with-resources closes the writer even if writing fails.
			if(isNeedRecordUserClick) {
				fileWriter.write("用户手动停止时间："+time + "-----日志服务是否存在：" + isLive + System.getProperty("line.separator"));
			}else {
				fileWriter.write(time + ":" + info + System.getProperty("line.separator"));
			}
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
