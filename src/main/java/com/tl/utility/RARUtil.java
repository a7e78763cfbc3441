/*
 * Extracts every file entry of a RAR archive into a single flat output directory, using the unrar
 * library's Archive. Entry paths are cut to their last element, so nested folders are flattened
 * and entries with the same name overwrite one another in archive order.
 */
package com.tl.utility;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RARUtil {
	public static void unrar(String srcPath, String unrarPath) throws RarException, IOException {
		unrar(new File(srcPath), unrarPath);
	}

	public static void unrar(File srcFile, String unrarPath) throws RarException, IOException {
		System.out.println("unrar file to :" + unrarPath);
		Archive rarfile = new Archive(srcFile);
		FileHeader entry = rarfile.nextFileHeader();
		while (entry != null) {
			String entrypath;
			if (entry.isUnicode()) {
				entrypath = entry.getFileNameW().trim();
			} else {
				entrypath = entry.getFileNameString().trim();
			}
			// Backslash separators become '/' before splitting, so "a\\b.txt" yields "b.txt".
			entrypath = entrypath.replaceAll("\\\\", "/");
			// Keep only the file name (last path element) of nested entries
			String[] temp = entrypath.split("/");
			if (temp.length > 1) {
				entrypath = temp[temp.length - 1];
			}
			File file = new File(unrarPath + "/" + entrypath);
			System.out.println("unrar entry file :" + file.getPath());
			// Directory entries produce nothing, because the flattening leaves no folders to
			// create.
			if (!entry.isDirectory()) {
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				FileOutputStream o = new FileOutputStream(file);
				try {
					rarfile.extractFile(entry, o);
				} catch (RarException e) {
					rarfile.close();
					throw e;
				} finally {
					o.close();
				}
			}
			entry = rarfile.nextFileHeader();
		}
		rarfile.close();
	}
}
