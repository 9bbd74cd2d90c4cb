/*
 * Caches bitmaps and text on disk under one app folder, placed on external storage when it is
 * mounted and under the system root directory otherwise. Bitmaps are stored as PNG files inside a
 * subfolder named by the caller's Dir argument. getBitmap reads them back from the same path
 * scheme. City lists are written with a millisecond timestamp and a "###" separator, and the
 * readers tag the content with "true@@@" or "false@@@" depending on whether a day has passed.
 * ClearFileCache sizes and counts the whole tree and empties it past a threshold, and interface
 * logs are appended to one text file.
 */
package com.pelbevik.consumer.third.bitmapfun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.pelbevik.consumer.utils.Assert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileCache {
	private BitmapFactory.Options options;
	/**
	 * One number serves as two limits in ClearFileCache: megabytes of total size and number of
	 * files.
	 */
	private final int MaxFileSize=500;
	/**
	 * Static, so every instance shares the root path once it is resolved; no code here resets it
	 * to null.
	 */
	private static String FirstFileFolder = null;
	/**
	 * Per-call scratch state: storeBitmap and getBitmap set it just before setFileSecondFolder
	 * reads it, so that order must be kept.
	 */
	private String secondFileFolder = null;

	public FileCache() {
		// File Folder
		setFileFirstFolder();
	}

	// store
	public boolean storeBitmap(String Dir, String fileName, Bitmap bitmap) {
		FileOutputStream out = null;
		secondFileFolder = FirstFileFolder + "/" + Dir;
		// The stored name is the int hash code of fileName, so any two names with equal hash codes
		// share one file.
		String filePath = secondFileFolder + "/" + fileName.hashCode();
		Log.d("store bitmap", filePath+"");
		// mkdir creates only the last path level, so this relies on the root folder the
		// constructor already made.
		setFileSecondFolder();
		Log.d("filePath", filePath);
		File file = new File(filePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				Log.d("file ", fileName+" has exisited");
			}
			// Opening the stream truncates an existing file, so storing under the same name
			// replaces the earlier image.
			out = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality argument of 100 for this format.
			boolean isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					out);
			return isSaved;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		// Reached only after an exception, since a successful compress returns from inside the
		// try.
		return false;
	}

	// get
	public Bitmap getBitmap(String Dir, String fileName) {
		InputStream in = null;
		Bitmap bitmap = null;
		secondFileFolder = FirstFileFolder + "/" + Dir;
		setFileSecondFolder();
		String filePath = secondFileFolder + "/" + fileName.hashCode();
		File file = new File(filePath);
		try {
			if (!file.exists()) {
				// A missing file yields null, the same result as a decode failure.
				return bitmap;
			} else {
				in = new FileInputStream(file);
			}
			// decodeStream returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}

	// 设置缓存目录
	private void setFileFirstFolder() {
		// Resolved only on first use; later instances reuse the static path.
		if (FirstFileFolder == null) {
			boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExists)
				FirstFileFolder = Environment.getExternalStorageDirectory() + "/com.pelbevik.consumer";
			else
				FirstFileFolder = Environment.getRootDirectory() + "/com.pelbevik.consumer";
		}
		File folder = new File(FirstFileFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	// 设置二级目录
	private void setFileSecondFolder() {
		File folder = new File(secondFileFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	/**
	 * 清理Zline文件缓存 清理条件：a.缓存文件数>500或 b.缓存文件大小>=500M 清理对象：Zline下的所有文件
	 */
	public void ClearFileCache() {
		File zlineFile = new File(FirstFileFolder);
		// Integer division truncates, so 524,287,999 bytes counts as 499 MB and stays under the
		// limit.
		long fileNowSize = getFileSize(zlineFile) / 1024 / 1024; // M
		int fileNums = getFileNums(zlineFile);

		// Size uses >= and count uses >: 500 files do not trigger clearing, 501 do.
		if (fileNowSize >= MaxFileSize || fileNums > MaxFileSize)
			clearAllFiles(zlineFile);
	}

	/**
	 * Counts regular files only, recursing into every subfolder.
	 */
	private int getFileNums(File zlineFile) {
		int fileNums = 0;
		File[] files = zlineFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					fileNums += getFileNums(file);
				if (file.isFile())
					fileNums++;
			}
		}
		return fileNums;
	}

	private long getFileSize(File zlineFile) {
		long fileSize = 0;
		File[] files = zlineFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile())
					fileSize = fileSize + file.length();
				else if (file.isDirectory())
					fileSize = fileSize + getFileSize(file);
			}
			return fileSize;
		}
		// listFiles gives null for a non-directory or an I/O error, which is treated as zero
		// bytes.
		return 0;
	}

	/**
	 * Deletes files at every depth but leaves the directories themselves in place.
	 */
	private void clearAllFiles(File zlineFile) {
		File[] files = zlineFile.listFiles();
		for (File file : files) {
			if (file.isFile())
				file.delete();
			else if (file.isDirectory())
				clearAllFiles(file);
		}
	}
	
	
	/**
	 * 缓存城市列表信息
	 * @param cityInfo	列表信息
	 * @param cityId	城市标识
	 */
	public void addCityInfosCache(String cityInfo,int cityId) {
		
		if (FirstFileFolder == null) {
			boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExists)
				FirstFileFolder = Environment.getExternalStorageDirectory() + "/com.pelbevik.consumer";
			else
				FirstFileFolder = Environment.getRootDirectory() + "/com.pelbevik.consumer";
		}
		
		// This timestamp becomes the age marker that getCityInfosCache compares against.
		long timesFlag = System.currentTimeMillis();
		
		String cacheName = "cityInfos_"+cityId+".txt";
		
		try {
			String cityFilePath = FirstFileFolder + "/"+cacheName;
			
			File cityFile = new File(cityFilePath);
			
			if(!cityFile.exists()){
				cityFile.createNewFile();
			}
			
			// Overwrites any earlier cache for this cityId instead of appending to it.
			FileOutputStream fos = new FileOutputStream(cityFile);
			fos.write((timesFlag+"###"+cityInfo).getBytes());
			fos.flush();
			fos.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取城市缓存文件列表信息
	 * @param currentMillions	当前时间（毫秒）
	 * @param cityId	城市标识
	 * @return "true@@@"或"false@@@"加缓存内容，true表示已超过一天；无缓存或读取出错时为null
	 */
	public String getCityInfosCache(long currentMillions,int cityId) {
		
		if (FirstFileFolder == null) {
			boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExists)
				FirstFileFolder = Environment.getExternalStorageDirectory() + "/com.pelbevik.consumer";
			else
				FirstFileFolder = Environment.getRootDirectory() + "/com.pelbevik.consumer";
		}
		
		String cacheName = "cityInfos_"+cityId+".txt";
		String cityInfos = null;
		
		try {
			String cityFilePath = FirstFileFolder + "/"+cacheName;
			
			File cityFile = new File(cityFilePath);
			
			if(cityFile.exists()){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileInputStream fis = new FileInputStream(cityFile);
				byte[] buf = new byte[1024];
				int len;
				while((len = fis.read(buf)) != -1){
					baos.write(buf,0,len);
				}
				baos.close();
				fis.close();
				
				cityInfos = baos.toString();

				// With empty content, "5000###" splits to just ["5000"], so reading index 1 throws
				// and the catch returns null. Text after a second "###" is dropped.
				String[] cityInfo = cityInfos.split("###");
				
				long  lastMillions = Long.parseLong(cityInfo[0]);
				// 86400000 ms is 24 hours. With a last save at 1000 and a current time of
				// 86401000, the difference is exactly 86400000, so the result is tagged "true@@@".
				if(currentMillions - lastMillions >= 86400000L){//已超过上次缓存存储时间一天
					cityInfos = "true@@@"+cityInfo[1];
				}else{
					cityInfos = "false@@@"+cityInfo[1];	
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			cityInfos = null;
		}
		
		return cityInfos;
	}
	
	/**
	 * 获取缓存到sdcard中的城市
	 * @return "true@@@"或"false@@@"加缓存内容，true表示已超过一天；无缓存或读取出错时为null
	 */
	public String getSDCardcitys(){
		
		if (FirstFileFolder == null) {
			boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExists)
				FirstFileFolder = Environment.getExternalStorageDirectory() + "/com.pelbevik.consumer";
			else
				FirstFileFolder = Environment.getRootDirectory() + "/com.pelbevik.consumer";
		}
		
		String citys = null;
		
		String fileName = FirstFileFolder + "/citys.txt";
		
		File citysFile = new File(fileName);
		ByteArrayOutputStream baos = null;
		FileInputStream fis = null;
		byte[] buf = null;
		
		try {
			if(citysFile.exists()){
				
				baos = new ByteArrayOutputStream();
				fis = new FileInputStream(citysFile);
				
				buf = new byte[1024];
				int len;
					
				while((len = fis.read(buf)) != -1){
					baos.write(buf,0,len);
				}
				baos.close();
				fis.close();
				
				citys = baos.toString();
				
				// Returns null when Assert.stringAssert rejects the timestamp segment, before
				// parseLong is attempted.
				if(!Assert.stringAssert(citys.split("###")[0], null))
					return null;
				
				Long lastMillions = Long.parseLong(citys.split("###")[0]);
				Long nowMillions = System.currentTimeMillis();
					
				// Uses the device clock rather than a caller-supplied time, unlike
				// getCityInfosCache.
				if(nowMillions -lastMillions >= 86400000L){//已超过上次缓存存储时间一天
					citys = "true@@@"+citys.split("###")[1];
				}else{
					citys = "false@@@"+citys.split("###")[1];	
				}

			}else{
				// A missing cache file is created empty, and this call returns null.
				citysFile.createNewFile();
			}

		} catch (Exception e) {
			e.printStackTrace();
			citys = null;
		}
		
		return citys;
		
	}
	
	/**
	 * 缓存城市列表 
	 * @param citys	城市列表信息
	 */
	public void cacheCitys(String citys){
		
		long currentMillions = System.currentTimeMillis();
		
		// The timestamp is added here so that getSDCardcitys can later split it off at the first
		// "###".
		citys = currentMillions+"###"+citys;
		
		if (FirstFileFolder == null) {
			boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExists)
				FirstFileFolder = Environment.getExternalStorageDirectory() + "/com.pelbevik.consumer";
			else
				FirstFileFolder = Environment.getRootDirectory() + "/com.pelbevik.consumer";
		}
		
		String fileName = FirstFileFolder + "/citys.txt";
		
		File citysFile = new File(fileName);
		FileOutputStream fos = null;
		
		try {
			if(!citysFile.exists()){
				citysFile.createNewFile();
			}
			
			fos = new FileOutputStream(citysFile);
			// Writes the whole string with the platform default charset, replacing the earlier
			// file content.
			fos.write(citys.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 接口日志
	 * @param infos	追加写入的日志内容
	 */
	public void interfaceInfosCache(String infos){
		
		if (FirstFileFolder == null) {
			boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExists)
				FirstFileFolder = Environment.getExternalStorageDirectory() + "/com.pelbevik.consumer";
			else
				FirstFileFolder = Environment.getRootDirectory() + "/com.pelbevik.consumer";
		}
			
		String fileName = FirstFileFolder + "/interfaces_info.txt";
		
		File cacheFile = new File(fileName);
		FileWriter fw = null;
		
		try {
			if(!cacheFile.exists()){
				cacheFile.createNewFile();
			}
			
			// The true flag opens the file in append mode; entries are joined with no separator
			// added between them.
			fw = new FileWriter(cacheFile,true);
			fw.write(infos);
			fw.flush();
			fw.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
