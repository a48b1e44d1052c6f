/*
 * Returns a blurred ARGB_8888 copy of the source and leaves the source untouched. blur() averages
 * along rows and writes the result transposed. The second call, with width and height swapped,
 * averages the original columns and restores the original layout.
 */
package cn.teltebex.wenling.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（横竖两遍均值模糊），用于主持人空间头部背景
 */
public class GaussianBlurImageUtils {

	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		blur(pix, tmp, w, h, radius);
		blur(tmp, pix, h, w, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 按行做滑动窗口均值，结果转置写入 out，调两次即横竖都模糊了 */
	private static void blur(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			// Edge pixels are repeated for window positions outside the row. With r = 1, div = 3
			// and row values 0, 30, 60, the first sum is 0+0+30 = 30, giving 10, then 30 and 50 as
			// the window slides.
			for (int i = -r; i <= r; i++) {
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
				int pOut = in[row + Math.max(x - r, 0)];
				int pIn = in[row + Math.min(x + r + 1, w - 1)];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}
}
