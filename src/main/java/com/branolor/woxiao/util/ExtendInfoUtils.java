/*
 * Builds text reports about the device: build fields, plus total and available sizes for RAM,
 * internal data storage and external storage. Sizes are formatted with Formatter.formatFileSize.
 * One lazily created instance keeps the context used for formatting and for the ActivityManager
 * lookup.
 */
package com.branolor.woxiao.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 手机额外信息获取类
 * 
 */
public class ExtendInfoUtils {
	private static ExtendInfoUtils instance;

	private Context mContext;

	public static ExtendInfoUtils getInstance(Context ctx) {
		// The first caller's context is kept, and contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new ExtendInfoUtils(ctx);
		}

		return instance;
	}

	/**
	 * The constructor is public, so instances apart from the shared one can also be made.
	 */
	public ExtendInfoUtils(Context c) {
		this.mContext = c;
	}

	public String getExtendInfo() {
		StringBuilder sb = new StringBuilder();

		// Each value is prefixed with "#Name:", making the result a '#'-separated list of
		// name:value pairs.
		String MOBILEINFO = "#Manufacturer:" + android.os.Build.MANUFACTURER + "#Phone_Model:" + android.os.Build.MODEL
				+ "#SDK:" + android.os.Build.VERSION.RELEASE + "#OS:" + android.os.Build.DISPLAY;

		sb.append(MOBILEINFO);

		return sb.toString();
	}

	public String getStorageSpace() {
		StringBuilder sb = new StringBuilder();

		// Each pair is written total/available, e.g. "#Ram:<total>/<avail>".
		String SPACEINFO = "#Ram:" + getRamTotalSize() + "/" + getRamAvailTotalSize() + "#Rom:" + getRomTotalSize() + "/" + getRomAvailableSize() + "#SDCard:" + getSDTotalSize() + "/" + getSDAvailableSize();

		sb.append(SPACEINFO);
		return sb.toString();
	}

	public String getExtendInfo2() {
		return "手机型号:" + android.os.Build.MODEL + 
			   "\n系统版本:" + android.os.Build.VERSION.RELEASE + 
			   "\n产品型号:" + android.os.Build.PRODUCT + 
			   "\n版本显示:" + android.os.Build.DISPLAY + 
			   "\n系统定制商:" + android.os.Build.BRAND + 
			   "\n设备参数:" + android.os.Build.DEVICE + 
			   "\n开发代号:" + android.os.Build.VERSION.CODENAME + 
			   "\nsdk版本号:" + android.os.Build.VERSION.SDK_INT + 
			   "\ncpu类型:" + android.os.Build.CPU_ABI + 
			   "\n硬件类型:" + android.os.Build.HARDWARE + 
			   "\n主机:" + android.os.Build.HOST + 
			   "\n生产id:" + android.os.Build.ID + 
			   "\nrom制造商:" + android.os.Build.MANUFACTURER;
	}
	
	public String getSDTotalSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Total bytes are block size times block count. For example, 4096-byte blocks times
		// 1,000,000 blocks gives 4,096,000,000 bytes before formatting.
		return Formatter.formatFileSize(mContext, blockSize * totalBlocks);
	}

	public String getSDAvailableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// getAvailableBlocks counts the free blocks available to applications, not every free
		// block.
		long availableBlocks = stat.getAvailableBlocks();
		return Formatter.formatFileSize(mContext, blockSize * availableBlocks);
	}

	public String getRomTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return Formatter.formatFileSize(mContext, blockSize * totalBlocks);
	}

	public String getRomAvailableSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return Formatter.formatFileSize(mContext, blockSize * availableBlocks);
	}

	public String getRamTotalSize() {
		long size = 0L;

		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			// Only the first line of /proc/meminfo is read, expected in the form "MemTotal: <n>
			// kB".
			String memtotal = br.readLine();
			String[] fields = memtotal.split("\\s+");
			int len = fields.length;
			for (int i = 0; i < len; i++) {
				// Logs each split field at error level, with the whole line as the tag.
				Log.e(memtotal, fields[i] + "\t");
			}
			// fields[1] is the number in kB, and multiplying by 1024 gives bytes; for example,
			// 2048000 kB becomes 2,097,152,000 bytes. Any exception leaves size at 0, which
			// formats as zero.
			size = Long.valueOf(fields[1]) * 1024L;
			br.close();
		} catch (Exception e) {
		}

		Log.e("ssssss", size + "\t");
		return Formatter.formatFileSize(mContext, size);
	}

	public String getRamAvailTotalSize() {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Fills memoryInfo, whose availMem is the available memory in bytes.
		activityManager.getMemoryInfo(memoryInfo);

		return Formatter.formatFileSize(mContext, memoryInfo.availMem);
	}

}
