/*
 * Submits one day's body signs. Values in strs map by position to request fields, blank entries
 * are skipped, and setWeightOther adds a separate weight_other field.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import org.json.JSONException;

/**
 * 提交或更新会员某天的身体状况
 */
public class SetInputSignsTask extends PlatformTask {
	
	public SetInputSignsTask(String date, String[] strs) {
		bodyKv.put("physical_examination_day", date);
		
		// The index picks the field: 0 is weight, 1 waist, 2 hip, and so on through 11, which is
		// other. Indexes past 11 are ignored.
		for (int i = 0; i < strs.length; i++) {
			// Null or empty entries are left out of the body entirely rather than sent as empty
			// values.
			if (TextUtils.isEmpty(strs[i])){
				continue;
			}
			
			switch (i) {
			case 0:
				bodyKv.put("weight", strs[0]);
				break;
			case 1:
				bodyKv.put("waist", strs[1]);
				break;
			case 2:
				bodyKv.put("hip", strs[2]);
				break;
			case 3:
				bodyKv.put("piss", strs[3]);
				break;
			case 4:
				bodyKv.put("pb", strs[4]);
				break;
			case 5:
				bodyKv.put("drink", strs[5]);
				break;
			case 6:
				bodyKv.put("vitamin", strs[6]);
				break;
			case 7:
				// 血压格式: 收缩压/舒张压
				String[] xies = strs[7].split("/");
				if (null == xies || xies.length <= 0) {
					continue;
				}
				// For example, "120/80" gives h_blood_pressure 120 and d_blood_pressure 80, while
				// "120" alone gives 120 and a d_blood_pressure of "0".
				bodyKv.put("h_blood_pressure", xies[0]);
				if (xies.length > 1) {
					bodyKv.put("d_blood_pressure", xies[1]);
				} else {
					bodyKv.put("d_blood_pressure", "0");
				}
				break;
			case 8:
				bodyKv.put("blood_sugar", strs[8]);
				break;
			case 9:
				bodyKv.put("cholesterol", strs[9]);
				break;
			case 10:
				bodyKv.put("triglycerides", strs[10]);
				break;
			case 11:
				bodyKv.put("other", strs[11]);
				break;
			default:
				break;
			}
		}
	}
	
	public void setWeightOther(String weight) {
		bodyKv.put("weight_other", weight);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/input_signs");
	}
	
	@Override
	protected void parseOk() throws JSONException {

	}

}
