/*
 * Keeps offline copies of two lists by Java-serializing each whole list into its own file in the
 * app cache directory, named by the constants below. Each write replaces the file. read returns
 * null when the file is missing or when opening or deserializing fails, and write also catches its
 * errors; both only print the stack trace, so callers never see an exception.
 */
package cn.teltebex.wenling.managerData;

import android.content.Context;

import cn.teltebex.wenling.managerData.info.CarFormInfo;
import cn.teltebex.wenling.managerData.info.HostSpaceListData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 本地数据：车友圈、主持人空间列表第一页的离线副本，没网时先显示
 */
public class LocalData {
	private static final String CAR_FORUM_LIST = "car_forum_list";
	private static final String HOST_SPACE_LIST = "host_space_list";

	@SuppressWarnings("unchecked")
	public static List<CarFormInfo> getCarForumListData(Context context) {
		return (List<CarFormInfo>) read(context, CAR_FORUM_LIST);
	}

	public static void writeCarForumListData(List<CarFormInfo> list, Context context) {
		write(context, CAR_FORUM_LIST, list);
	}

	@SuppressWarnings("unchecked")
	public static List<HostSpaceListData> getHostSpaceListData(Context context) {
		return (List<HostSpaceListData>) read(context, HOST_SPACE_LIST);
	}

	public static void writeHostSpaceListData(List<HostSpaceListData> list, Context context) {
		write(context, HOST_SPACE_LIST, list);
	}

	private static void write(Context context, String name, Object data) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), name)));
			try {
				// writeObject throws NotSerializableException for list elements that are not
				// Serializable; the catch below only prints it.
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回 null */
	private static Object read(Context context, String name) {
		File file = new File(context.getCacheDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fin);
				// The getters' unchecked casts rely on each file holding the list type its getter
				// expects.
				return in.readObject();
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
