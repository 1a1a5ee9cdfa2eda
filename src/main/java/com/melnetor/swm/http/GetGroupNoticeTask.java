/*
 * Fetches one group's notice from the platform server, keeps it in the public notice field and
 * writes it to the local group table. The static syncGroupNotice entry point limits fetches to one
 * a day per group id. It wraps the caller's observer so the fetch time is recorded before the
 * caller is told.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;

import java.util.HashMap;

import org.json.JSONException;

public class GetGroupNoticeTask extends PlatformTask {
    private static HashMap<Integer, Integer> groupNoticeSyncTime = new HashMap<Integer, Integer>();

    public String notice = "";
    public int groupid = 0;

    public GetGroupNoticeTask(int gid) {
        groupid = gid;
        bodyKv.put("group_id", gid);
    }

    @Override
    protected void parseOk() throws JSONException {
        notice = rspJo.getJSONObject("obj").optString("notice", "");
        DAOFactory.getInstance().getGroupDAO().updateNotice(groupid, notice);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/group/get_notice_new");
    }

    public static boolean syncGroupNotice(final int gid, final HttpObserver ob) {
        Integer ut = groupNoticeSyncTime.get(gid);
        // Works in whole minutes: a group never fetched gets 1440 and passes, while one stored at
        // minute 1000 and checked at minute 2000 gives 1000 and returns false.
        long diff = ut != null ? System.currentTimeMillis() / (60*1000) - ut : 24 * 60;
        if (diff < 24 * 60)
            return false;

        GetGroupNoticeTask task = new GetGroupNoticeTask(gid);
        task.setCaller(new HttpObserver() {
            @Override
            public void update(HttpTask task) {
                if (task instanceof GetGroupNoticeTask) {
                    if (((GetGroupNoticeTask) task).getCode() == 0)
                        groupNoticeSyncTime.put(gid, (int)(System.currentTimeMillis() / (60*1000)));
                    if (ob != null)
                        ob.update(task);
                }
            }
        });
        HttpTaskQueue.getInstance().addTask(task);
        return true;
    }
}
