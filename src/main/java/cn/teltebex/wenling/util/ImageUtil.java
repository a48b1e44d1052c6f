/*
 * Writes a Bitmap to a file as JPEG at quality 80, creating parent folders first. Returns
 * compress's result, or false on IOException, and closes the stream in finally.
 */
package cn.teltebex.wenling.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/** 把图片存成 jpg 文件，存不成时返回 false */
	public static boolean storeImage(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
