package com.melnetor.swm.common;

import com.melnetor.swm.XApp;
import com.melnetor.swm.model.Area;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the province / city / district tree, read in a background thread from the asset
 * "area.json": an array of {"id":int,"name":String,"sub":[...]} nodes, provinces at the top.
 * areaList stays null until the tree is loaded.
 */
public class DataContainer {
	private static final String AREA_ASSET = "area.json";

	public static ArrayList<Area> areaList;

	public static void init(final XApp app) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = app.getAssets().open(AREA_ASSET);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buff = new byte[8192];
					int rc;
					while ((rc = is.read(buff)) > 0) {
						bos.write(buff, 0, rc);
					}
					is.close();
					ArrayList<Area> list = new ArrayList<Area>();
					parseAreas(new JSONArray(bos.toString("UTF-8")), list);
					areaList = list;
				} catch (Exception e) {
					WLog.i("DataContainer", "no area data: " + e.getMessage());
				}
			}
		});
		th.start();
	}

	private static void parseAreas(JSONArray arr, ArrayList<Area> out) {
		for (int i = 0; i < arr.length(); i++) {
			JSONObject jo = arr.optJSONObject(i);
			if (jo == null) {
				continue;
			}
			Area area = new Area(jo.optInt("id"), jo.optString("name"));
			JSONArray sub = jo.optJSONArray("sub");
			if (sub != null) {
				parseAreas(sub, area.getAreaList());
			}
			out.add(area);
		}
	}

	private static Area find(ArrayList<Area> list, int id) {
		if (list == null) {
			return null;
		}
		for (Area a : list) {
			if (a.getId() == id) {
				return a;
			}
		}
		return null;
	}

	/**
	 * "province city district" for the three codes; unknown codes are left out.
	 */
	public static String getAreaName(int province, int city, int area) {
		StringBuilder sb = new StringBuilder();
		Area p = find(areaList, province);
		if (p != null) {
			sb.append(p.getName());
			Area c = find(p.getAreaList(), city);
			if (c != null) {
				sb.append(" ").append(c.getName());
				Area a = find(c.getAreaList(), area);
				if (a != null) {
					sb.append(" ").append(a.getName());
				}
			}
		}
		return sb.toString();
	}
}
