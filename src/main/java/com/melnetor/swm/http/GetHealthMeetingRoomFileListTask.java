/*
 * Requests a page of a meeting room's upload entries and builds a RoomFileUnit for each entry
 * whose status is 0, skipping the rest. Each entry holds a file array whose items become
 * ImageUnits, and which fields are read depends on the type given at construction. The result
 * replaces roomFileArray on every parse and is null before the first.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthMeetingRoomFileListTask extends PlatformTask{

    public ArrayList<HealthMeetingRoomUploadFilesActivity.RoomFileUnit> roomFileArray;
    /**
     * Kept from the constructor because parseOk branches on it; the same value is sent as the type
     * key.
     */
    private int type=1;

	public GetHealthMeetingRoomFileListTask(int gid,int size, int type){
		this.type = type;
		bodyKv.put("group_id", gid);
		bodyKv.put("size", size);
		bodyKv.put("type", type);
	}

	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	@Override
	protected void parseOk() throws JSONException {
		roomFileArray = new ArrayList<HealthMeetingRoomUploadFilesActivity.RoomFileUnit>();
		JSONArray roomFileContentArray = rspJo.getJSONArray("obj");
		for (int i = 0; i < roomFileContentArray.length(); i++) {
			JSONObject content = roomFileContentArray.getJSONObject(i);
			// getInt makes status required, so an entry without it throws instead of being
			// skipped.
			if(content.getInt("status")==0){
				HealthMeetingRoomUploadFilesActivity.RoomFileUnit unit = new HealthMeetingRoomUploadFilesActivity.RoomFileUnit();
				unit.status = content.getInt("status");
				unit.id = content.getInt("id");
				unit.desc = content.getString("description");
				JSONArray fileArray = content.getJSONArray("file");
				for(int j=0;j<fileArray.length();j++){
					JSONObject file = fileArray.getJSONObject(j);
					HealthMeetingRoomUploadFilesActivity.ImageUnit imageUnit = new HealthMeetingRoomUploadFilesActivity.ImageUnit();
					// Type 1 items also carry filename and filetype, while type 2 items have only
					// bytes, thumb and url. Any other type adds no files, leaving each unit's file
					// list as constructed.
					if(type == 1){
						imageUnit.fileBytes=file.getInt("bytes");
						imageUnit.fileName = file.getString("filename");
						imageUnit.fileThumb = file.getString("thumb");
						imageUnit.fileUrl = file.getString("url");
						imageUnit.fileType = file.getString("filetype");
						unit.files.add(imageUnit);
					}else if (type == 2) {
						imageUnit.fileBytes=file.getInt("bytes");
						imageUnit.fileThumb = file.getString("thumb");
						imageUnit.fileUrl = file.getString("url");
						unit.files.add(imageUnit);
					}
				}
				unit.fileCreaterId=content.getInt("create_userid");
				unit.groupId=content.getInt("group_id");
				unit.type=content.getInt("type");
				unit.updateTime=content.getLong("update_time");
				unit.creatTime=content.getLong("create_time");
				unit.createrName=content.getString("realname");
				unit.createrPhoto=content.getString("photo");
				roomFileArray.add(unit);
			}
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/get_file_list");
	}

}
