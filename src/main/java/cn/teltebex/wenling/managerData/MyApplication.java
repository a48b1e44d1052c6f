/*
 * Application subclass whose onCreate fills app-wide static state. It stores the application
 * context, builds the session from it and copies its token into Utility, prepares cache
 * directories and configures the global ImageLoader, then records the screen width. Other code
 * reads these statics, so they hold their defaults until onCreate has run. It also keeps a list of
 * registered activities so they can be finished individually or all together.
 */
package cn.teltebex.wenling.managerData;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.LocationData;
import cn.teltebex.wenling.managerData.info.MemberStaus;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	public static String cacheDirPath;
	public static String imgCachePath;
	public static String gaussianBlurImageCachePath;
	public static boolean musicIsLock = false;
	public static MemberStaus memberStaus;
	public static LocationData locationData = new LocationData();
	public static boolean isCanAddCarCircle = false;
	public static HashMap<String, String> listCCState = new HashMap<String, String>();
	public static HashMap<String, String> listHotTopicState = new HashMap<String, String>();
	/**
	 * Display width in pixels, set in onCreate; zero before that.
	 */
	public static int screenWith ;
	public static Context mContext;
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();;

	/**
	 * Creates the object with new on first call when none is stored; nothing in this class stores
	 * the Android-created object here.
	 */
	public static MyApplication getInstance() {
		if (instance == null)
			instance = new MyApplication();
		return instance;
	}

	public void onCreate() {
		super.onCreate();
		// Set first, because the session built on the next line is given this context.
		mContext = getApplicationContext();
		Utility.mSession = new YLSession(mContext);
		// The token can only be read after the session exists.
		Utility.mToken = Utility.mSession.getToken();
		initImageLoader();
		screenWith = getResources().getDisplayMetrics().widthPixels;
	}

	public MyApplication() {
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 移除
	public void removeAct(Activity activity) {
		// Loops so that every duplicate registration is removed, and finish runs once per copy; a
		// null entry is removed without calling finish.
		while (activityList.contains(activity)) {
			activityList.remove(activity);
			if (activity != null)
				activity.finish();
		}
	}

	public void exit() {
		try {
			// Activities are finished but stay in the list.
			for (Activity activity : activityList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	private void initImageLoader() {
		Context mContext = getApplicationContext();
		// External cache is preferred; if it is null or missing, StorageUtils supplies another
		// cache directory.
		File cacheDir = mContext.getExternalCacheDir();
		if (cacheDir == null || !cacheDir.exists()) {
			cacheDir = StorageUtils.getCacheDirectory(mContext);
		}
		imgCachePath = cacheDir.getAbsolutePath();
		// For example, a cacheDir of /x gives imgCachePath /x, cacheDirPath /x/cache/ and a blur
		// path of /x/GaussianBlurImageCachePath/.
		cacheDirPath = cacheDir.getAbsoluteFile() + File.separator + "cache"
				+ File.separator;
		gaussianBlurImageCachePath = cacheDir.getAbsoluteFile()
				+ File.separator + "GaussianBlurImageCachePath"
				+ File.separator;

		File cachFile = new File(imgCachePath);
		if (cachFile.exists()) {
			cachFile.mkdirs();
		}
		cachFile = new File(cacheDirPath);
		if (cachFile.exists() == false) {
			cachFile.mkdirs();
		}

		cachFile = new File(gaussianBlurImageCachePath);
		if (cachFile.exists() == false) {
			cachFile.mkdirs();
		}
		// 加载配置文件
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(mContext))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// ImageLoader must be initialised before images are loaded; its disc cache writes straight
		// into cacheDir, alongside the two subfolders.
		ImageLoader.getInstance().init(config);
	}
}
