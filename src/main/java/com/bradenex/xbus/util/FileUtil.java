/*
 * Small file helpers: copy a stream to a path only when that path does not exist yet, and delete
 * or rename a file only when it exists. Every branch of copyFile closes the input stream, so
 * callers hand over ownership of it.
 */
package com.bradenex.xbus.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	
	/** 
     * 文件复制 
     */  
    public static void copyFile(InputStream in, String out) {  
    	File outFile = new File(out);
    	// An existing target is left untouched and nothing is copied, so a complete earlier copy
    	// is never overwritten.
    	if (!outFile.exists()) {
    		// 创建文件目录
        	File parent = outFile.getParentFile();
        	if (!parent.exists()) {
        		parent.mkdirs();
        	}
        	// 复制文件
        	FileOutputStream fos = null;
            try {
            	fos = new FileOutputStream(outFile);  
                byte[] buffer = new byte[1024];
                int byteRead;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((byteRead = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteRead);  
                }  
                fos.flush();  
			} catch (FileNotFoundException e) {
				// A file that cannot be opened is only logged; the input is still closed in
				// finally.
				Log.e("XBus", e.getMessage());
			} catch (IOException e) {
				Log.e("XBus", e.getMessage());
				// A partial copy is removed, so a later call copies again.
				outFile.delete();
			} finally {
				try {
					in.close();
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					Log.e("XBus", e.getMessage());
				}
			}
    	} else {
    		try {
    			in.close();
    		} catch (IOException e) {
    			Log.e("XBus", e.getMessage());
    		}
    	}
    }
    
    public static void delete(File file) {
    	if (file.exists()) {
    		file.delete();
    	}
    }
    
    public static void renameTo(File file, String name) {
    	if (file.exists()) {
    		// The new name is used as a path of its own, not resolved against the file's
    		// directory.
    		file.renameTo(new File(name));
    	}
    }
}
