/*
 * Manages the app's folder on external storage. Files are named after the MD5 of their URL. A
 * download goes to a temporary file for the current thread and is renamed into place when
 * complete, and a layout zip is unpacked into a temporary folder that is renamed once extraction
 * finishes. getUrlStr relies on the same naming: it rebuilds the MD5 folder name that downloadZip
 * creates and looks for an unpacked page in the offline zip folder, then in the temporary one, and
 * otherwise returns the network URL. The download helpers report failure as false or null instead
 * of throwing.
 */
package com.valvavan.util.File;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valvavan.bean.LayoutDetail;
import com.valvavan.util.MD5;

/**
 * SD卡文件工具：下载、解压、删除
 */
public class FileUtil {

	/**
	 * The storage root is read once when the class loads, so every directory path keeps that root
	 * for the life of the process.
	 */
	private static final String sdCardPathStr = Environment.getExternalStorageDirectory().getPath() + "/ecloudnewspaper/";

	/** 图片目录 */
	public static String sdCardPathImgStr = sdCardPathStr + "img/";
	/** 离线下载的版面zip目录 */
	public static String sdCardPathZipStr = sdCardPathStr + "zip/";
	/** 阅读时临时下载的版面zip目录 */
	public static String sdCardPathZipTmpStr = sdCardPathStr + "ziptmp/";
	/** apk目录 */
	public static String sdCardPathApkStr = sdCardPathStr + "apk/";
	/** webview缓存目录（SysApplication设置） */
	public static String sdCardPathWebViewCacheStr;

	/** 已存在则覆盖 */
	public static final int WRITE_REPLACE = 0;
	/** 已存在则不再下载 */
	public static final int WRITE_NOREPLACE = 1;

	/**
	 * url的md5加上url的后缀名（没有后缀时只加"."）
	 */
	public static String fileNameMd5(String url) {
		String name = lastSegment(url);
		int dot = name.lastIndexOf(".");
		String suffix = dot >= 0 ? name.substring(dot) : ".";
		return MD5.getMd5(url.getBytes()) + suffix;
	}

	/** url路径的最后一段（去掉?和#之后的部分） */
	private static String lastSegment(String url) {
		String path = url;
		// The query is cut before the fragment, so a "#" inside the query is already gone by then.
		// If the path has no "/", lastIndexOf returns -1 and the whole string is returned.
		int cut = path.indexOf("?");
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf("#");
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * 下载文件到path，先写临时文件，完成后改名
	 */
	public static boolean downloadFile2SD(String url, String path, int mode) {
		File file = new File(path);
		// With WRITE_NOREPLACE, any file already at path counts as done, whatever its size or
		// content.
		if (mode == WRITE_NOREPLACE && file.exists()) {
			return true;
		}
		// 同一文件可能有几个线程同时在下(画廊每项一个线程): 各写各的临时文件, 改名时整个替换旧文件
		File tmpFile = new File(path + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			// If the folder cannot be created, FileOutputStream throws and the catch below returns
			// false.
			tmpFile.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// For status codes of 400 and above, getInputStream throws, so an error page is never
			// saved as the file.
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmpFile);
			try {
				copy(in, out);
			} finally {
				// The output stream is closed first so its data is flushed before the rename.
				out.close();
				in.close();
			}
			// The result of the rename becomes the result of the download: false if the file could
			// not be moved into place.
			return tmpFile.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception only the temporary file is removed; a file already at path is left
			// as it was.
			tmpFile.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载图片，返回解码后的Bitmap，失败返回null
	 */
	public static Bitmap downloadImgForBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, so that case reaches the
				// caller as the same null as a network failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载zip到dir + fileName，解压到dir + 去掉后缀的fileName目录，解压后删除zip
	 */
	public static boolean downloadZip(String url, String fileName, String dir, int mode) {
		// The folder name is fileName up to its last dot, so "abc.zip" becomes "abc". fileName
		// must contain a dot or substring(0, -1) throws; names made by fileNameMd5 always have
		// one.
		File folder = new File(dir + fileName.substring(0, fileName.lastIndexOf(".")));
		// Within this class the folder only appears through the rename after a full unzip, so
		// finding it means the extraction finished.
		if (mode == WRITE_NOREPLACE && folder.exists()) {
			return true;
		}
		File zipFile = new File(dir + fileName);
		// The zip itself is always fetched with WRITE_REPLACE, so a stale zip from an earlier run
		// is overwritten.
		if (!downloadFile2SD(url, zipFile.getPath(), WRITE_REPLACE)) {
			return false;
		}
		// 先解压到临时目录，完成后改名，阅读时不会读到解压一半的目录
		File tmpFolder = new File(folder.getPath() + ".tmp");
		try {
			// Clearing the temporary folder first removes leftovers of an earlier failed run, so
			// extracted files are not mixed with old ones.
			deleteAllFiles(tmpFolder);
			unZip(zipFile, tmpFolder);
			// The old folder is deleted just before the rename, because renameTo cannot replace a
			// non-empty directory. Between these two steps the folder is missing, and getUrlStr
			// falls back to another source.
			deleteAllFiles(folder);
			return tmpFolder.renameTo(folder);
		} catch (IOException e) {
			e.printStackTrace();
			deleteAllFiles(tmpFolder);
			return false;
		} finally {
			// The zip is deleted in every outcome, success included, so only the unpacked folder
			// remains.
			zipFile.delete();
		}
	}

	private static void unZip(File zipFile, File folder) throws IOException {
		folder.mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names are resolved under folder, which keeps the zip's inner paths.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are also created for files, because a zip need not list a
					// directory entry before the files inside it.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						// copy stops at the end of the current entry, because ZipInputStream
						// returns -1 there and not only at the end of the archive.
						copy(zin, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zin.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * 删除文件或目录（连同目录本身）
	 */
	public static void deleteAllFiles(File file) {
		// Children are deleted first because File.delete removes only empty directories.
		deleteAllSonFiles(file);
		file.delete();
	}

	/**
	 * 删除目录下的所有文件，保留目录本身
	 */
	public static void deleteAllSonFiles(File dir) {
		// listFiles returns null for a plain file or a missing path. The loop is then skipped, and
		// deleteAllFiles deletes the file itself.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteAllFiles(file);
			}
		}
	}

	/**
	 * 版面缩略图在SD卡上的路径
	 */
	public static String getImgUrlStr(LayoutDetail layoutDetail) {
		// The thumbnail is found only if it was saved under sdCardPathImgStr with the same name
		// rule.
		return sdCardPathImgStr + fileNameMd5(layoutDetail.getImg());
	}

	/**
	 * 版面要加载的地址：已下载目录中解压的页面，其次临时目录中的，都没有则为网络地址
	 */
	public static String getUrlStr(LayoutDetail layoutDetail) {
		// For a zip URL ending in "1.zip", the folder is the MD5 of that URL without ".zip" and
		// the page is the last segment of the page URL, for example "p1.html", so the check is on
		// <zip dir>/<md5>/p1.html. The page has to sit at the top level of the unpacked folder.
		String zipName = fileNameMd5(layoutDetail.getZip());
		String folderName = zipName.substring(0, zipName.lastIndexOf("."));
		String pageName = lastSegment(layoutDetail.getUrl());
		File page = new File(sdCardPathZipStr + folderName + "/" + pageName);
		if (!page.exists()) {
			page = new File(sdCardPathZipTmpStr + folderName + "/" + pageName);
		}
		if (page.exists()) {
			return "file://" + page.getPath();
		}
		return layoutDetail.getUrl();
	}
}
