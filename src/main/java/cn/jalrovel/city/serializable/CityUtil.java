/*
 * Caches the current city and the city list by Java-serializing them to two files in the app's
 * files directory, found through AppData's singleton. read returns null when a file is missing or
 * can't be deserialized, so callers see a cache miss rather than an error; write failures are only
 * printed.
 */
package cn.jalrovel.city.serializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.common.AppData;

/**
 * 城市缓存：当前城市和城市列表序列化保存在应用的文件目录中
 */
public class CityUtil {

	private static final String CURRENT_CITY_FILE = "current_city";
	private static final String CITY_LIST_FILE = "city_list";

	/**
	 * 当前城市，没有保存时默认南京
	 */
	public static CityInfo getCurrentCity() {
		// A missing or unreadable file yields the default 南京 with area number 91.
		CityInfo cityInfo = (CityInfo) read(CURRENT_CITY_FILE);
		if (cityInfo == null) {
			cityInfo = new CityInfo();
			cityInfo.setAreaNo("91");
			cityInfo.setName("南京");
		}
		return cityInfo;
	}

	public static void saveCurrentCity(CityInfo cityInfo) {
		write(CURRENT_CITY_FILE, cityInfo);
	}

	/**
	 * 保存城市列表
	 */
	public static void SaveCity(List<CityInfo> cityList) {
		// The list and its CityInfo elements go through Java serialization, so they must be
		// Serializable; otherwise the write fails and is only logged.
		write(CITY_LIST_FILE, cityList);
	}

	/**
	 * 城市列表，没有缓存时返回null
	 */
	@SuppressWarnings("unchecked")
	public static List<CityInfo> getCity() {
		// The cast is unchecked, so a file holding another list type only fails once its elements
		// are used.
		return (List<CityInfo>) read(CITY_LIST_FILE);
	}

	private static File getFile(String name) {
		return new File(AppData.getInstance().getFilesDir(), name);
	}

	private static void write(String name, Object object) {
		try {
			// Each write replaces the file's previous contents.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFile(name)));
			oos.writeObject(object);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object read(String name) {
		File file = getFile(name);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
