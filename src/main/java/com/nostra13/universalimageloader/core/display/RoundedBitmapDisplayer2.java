/*
 * Displays a loaded bitmap as a circle. The source is painted through a shader into a new square
 * bitmap whose side is the shorter edge, and that square replaces the view's image.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形头像：把图片裁成以短边为直径的圆
 */
public class RoundedBitmapDisplayer2 implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// For example, 300x200 gives a 200x200 square and a circle of radius 100 at (100,100); the
		// unmatrixed shader keeps only the top-left 200x200 of the source.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		imageAware.setImageBitmap(output);
	}
}
