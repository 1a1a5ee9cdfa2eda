/*
 * Parses two menu sections, found and my, into discoverMenus and mineMenus. Each section's own tip
 * flag is copied into disTip and mineTip.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取发现tab 我的tab 的菜单数据
 *
 */
@SuppressWarnings("unused")
public class GetAppMenuTask extends PlatformTask {

    public ArrayList<AppMenuItem> discoverMenus = new ArrayList<AppMenuItem>();
    public ArrayList<AppMenuItem> mineMenus = new ArrayList<AppMenuItem>();
    public boolean disTip = false;
    public boolean mineTip = false;

    @Override
    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.optJSONObject("obj");
        if (obj == null) {
            // Without obj or menu the method returns before clearing, so the lists and flags keep
            // the values from any earlier parse.
            return;
        }
        JSONObject menu = obj.optJSONObject("menu");
        if (menu == null) {
            return;
        }
        JSONObject disMenu = menu.optJSONObject("found");
        JSONObject mineMenu = menu.optJSONObject("my");
        // The lists are cleared only once menu exists. A section missing after that point leaves
        // its list empty and its flag false.
        discoverMenus.clear();
        mineMenus.clear();
        disTip = readMenu(disMenu, discoverMenus);
        mineTip = readMenu(mineMenu, mineMenus);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/app/menu");
    }

    /**
     * Appends each complete item of menu_list to menus. Returns true only when the section-level
     * tip equals 1. A null section or a null list returns false and adds nothing.
     */
    private boolean readMenu(JSONObject menu, ArrayList<AppMenuItem> menus) {
        boolean hasTip = false;
        if (menu == null) {
            return false;
        }
        JSONArray menu_list = menu.optJSONArray("menu_list");
        if (menu_list == null) {
            return false;
        }
        for (int i = 0; i < menu_list.length(); i++) {
            try {
                JSONObject item = menu_list.getJSONObject(i);
                AppMenuItem mItem = new AppMenuItem();
                // An item missing title, icon or url throws here. The empty catch below drops that
                // item and the loop continues with the next one.
                mItem.title = item.getString("title");
                mItem.icon = item.getString("icon");
                mItem.url = item.getString("url");
                mItem.tip = item.optInt("tip") == 1 ? true : false;
                menus.add(mItem);
            } catch (Exception e) {
            }
        }
        if (menu.optInt("tip") == 1) {
            hasTip = true;
        }
        return hasTip;
    }

    public class AppMenuItem {
        String title = "";
        String icon = "";
        String url = "";
        boolean tip = false;
    }
}
