/*
 * Static helpers shared across screens: string checks, connectivity, dp and px conversion, cache
 * files, image shrinking for upload, time text, input checks, cache clearing and reverse
 * geocoding. saveBitmap chains computeSampleSize, fileCreate and ImageUtil.storeImage, and falls
 * back to the original path at any failure. fileCreate and cleanCache both work on
 * MyApplication.cacheDirPath.
 */
package cn.teltebex.wenling.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import cn.teltebex.wenling.managerData.MyApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OtherUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/** 是否连着网（3G 或 WIFI） */
	public static boolean is3gWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, which counts as offline. Any
		// connected network type passes, not only 3G or Wi-Fi.
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
		// plus 0.5 gives 11.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 缓存目录下的文件；isCreate 为 true 时同时建出空文件 */
	public static File fileCreate(String fileName, boolean isCreate) {
		File dir = new File(MyApplication.cacheDirPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		if (isCreate) {
			try {
				// createNewFile leaves an existing file untouched. A failure is only printed, and
				// the File is returned anyway.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/** 以当前时间做文件名前缀 */
	public static String getFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/** 压缩选好的图片，存到缓存目录，返回新文件的路径（上传用）；解不开或存不成时返回原图路径 */
	public static String saveBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode fills only outWidth and outHeight without allocating pixels, so the
		// sample size is known before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, 960 * 1280);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return path;
		}
		File file = fileCreate("upload_" + System.currentTimeMillis() + ".jpg", false);
		if (!ImageUtil.storeImage(bitmap, file)) {
			return path;
		}
		return file.getAbsolutePath();
	}

	/** 采样率：解码后像素数不超过 maxNumOfPixels，短边不小于 minSideLength（-1 表示不限） */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int size = 1;
		// Doubles size while the sampled pixel count exceeds the limit. For 3000x4000 against
		// 1,228,800: size 1 gives 12,000,000, size 2 gives 3,000,000 and size 4 gives 750,000, so
		// the result is 4. A minSideLength other than -1 stops doubling once the next step would
		// make the short side smaller than it.
		while (maxNumOfPixels != -1
				&& (long) (options.outWidth / size) * (options.outHeight / size) > maxNumOfPixels
				&& (minSideLength == -1 || Math.min(options.outWidth, options.outHeight) / (size * 2) >= minSideLength)) {
			size *= 2;
		}
		return size;
	}

	/** 服务器时间（UTC，yyyy-MM-dd'T'HH:mm:ss'Z'）转成本地的 HH:mm */
	public static String changeTime(String date) {
		try {
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CHINA);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The HH:mm formatter uses the device's default zone, so the UTC time appears as local
			// time. Unparsable input is returned as given.
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(utc.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** 录音秒数转成 mm:ss */
	public static String changeTimeTo(int seconds) {
		// 125 seconds gives "02:05"; minutes are not capped at 59.
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 当前时间 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** 录音开始、结束时震动一下 */
	public static void vibrator(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 11 位手机号 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 清除缓存：图片缓存和缓存目录下的文件 */
	public static void cleanCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		deleteFiles(new File(MyApplication.cacheDirPath));
		deleteFiles(new File(MyApplication.gaussianBlurImageCachePath));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Subfolders are emptied first because File.delete fails on a non-empty
					// directory. The two top folders themselves are kept.
					deleteFiles(f);
				}
				f.delete();
			}
		}
	}

	/** 经纬度取地址：国家、省、市、区、详细地址；取不到时为 null */
	public static String[] getDesc(Context context, double lat, double lng) {
		String[] desc = new String[5];
		try {
			// Asks for at most one result. An IOException from the lookup is only printed, leaving
			// all five entries null.
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(lat, lng, 1);
			if (list != null && list.size() > 0) {
				Address address = list.get(0);
				desc[0] = address.getCountryName();
				desc[1] = address.getAdminArea();
				desc[2] = address.getLocality();
				desc[3] = address.getSubLocality();
				desc[4] = address.getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return desc;
	}
}
