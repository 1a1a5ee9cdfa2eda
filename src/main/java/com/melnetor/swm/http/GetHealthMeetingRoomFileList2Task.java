/*
 * Requests one page of a meeting room's file list, filtered by the type, pid and folder given at
 * construction, and turns each returned entry into a RoomFile collected in roomFileArray. The list
 * is replaced on every parse and stays null before the first.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthMeetingRoomFileList2Task extends PlatformTask{

    public ArrayList<HealthMeetingRoomUploadFilesActivity.RoomFile> roomFileArray;
    private int type=1;

	public GetHealthMeetingRoomFileList2Task(int gid, int type,int pid, int size,int folder){
		this.type = type;
		bodyKv.put("group_id", gid);
        bodyKv.put("type", type);
        bodyKv.put("pid", pid);
        bodyKv.put("size", size);
        bodyKv.put("folder", folder);
	}

	/**
	 * page is put into bodyKv only here, so a task that never calls setPage sends no page key.
	 */
	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	@Override
	protected void parseOk() throws JSONException {
		roomFileArray = new ArrayList<HealthMeetingRoomUploadFilesActivity.RoomFile>();
		JSONArray roomFileContentArray = rspJo.getJSONArray("obj");
		for (int i = 0; i < roomFileContentArray.length(); i++) {
			JSONObject file = roomFileContentArray.getJSONObject(i);
			HealthMeetingRoomUploadFilesActivity.RoomFile unit = new HealthMeetingRoomUploadFilesActivity.RoomFile();
			// id, updatetime, createtime, creatorid and realname are required and throw if absent;
			// the remaining fields fall back to empty strings or 0.
			unit.id=file.getInt("id");
			unit.updatetime=file.getLong("updatetime");
			unit.createtime=file.getLong("createtime");
			unit.creatorid=file.getInt("creatorid");
			unit.creatorname=file.getString("realname");
			unit.name=file.optString("filename");
			unit.thumb=file.optString("thumb");
			unit.url=file.optString("url");
			unit.filetype=file.optString("filetype");
			unit.bytes=file.optLong("bytes");
			roomFileArray.add(unit);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/get_file_list2");
	}

}
