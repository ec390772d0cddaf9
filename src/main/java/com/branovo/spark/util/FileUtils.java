/*
 * Reports whether a path names an existing file or directory, answering false for a null or empty
 * path.
 */
package com.branovo.spark.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
	/** 文件是否存在，路径为空时返回false */
	public static boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}
}
