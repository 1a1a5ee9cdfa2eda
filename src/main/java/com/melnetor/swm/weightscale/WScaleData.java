/*
 * Holds one body-composition reading as optional fields and turns it to and from a Base64 text
 * form. toString writes only the non-null fields as a JSON object, encodes it with Base64 and
 * returns the result. fromString clears every field and then reads each key on its own, so missing
 * or mistyped keys stay null and a string that cannot be decoded leaves the object empty.
 */
package com.melnetor.swm.weightscale;

import com.melnetor.swm.discovery.activity.Base64;

import java.io.Serializable;

import org.json.JSONObject;

public class WScaleData implements Serializable {
	/**
	 * Each measurement is null when the scale did not supply it; WScaleMoreActivity greys out the
	 * matching view.
	 */
	public Float weight =null;
	public Float fat =null;
	public Integer calorie =null;
	public Float water =null;
	public Float bone =null;
	public Float muscle =null;
	public Float visceralFat =null;
	public Float bmi =null;
	/**
	 * Set by the BLE service to CommonUtils.today() when the reading is taken; compared as text
	 * later on.
	 */
	public String date;
	public WScaleData(){
		
	}	
	@Override
	public String toString() {
		JSONObject jo=new JSONObject();
		// A put that throws ends the block, so the fields that follow it are left out of the
		// string.
		try{
			if(weight!=null) jo.put("weight", weight.floatValue());
			if(fat!=null) jo.put("fat", fat.floatValue());
			if(calorie!=null) jo.put("calorie", calorie.intValue());
			if(water!=null) jo.put("water", water.floatValue());
			if(bone!=null) jo.put("bone", bone.floatValue());
			if(muscle!=null)jo.put("muscle", muscle.floatValue());
			if(visceralFat!=null)jo.put("visceralFat", visceralFat.floatValue());
			if(bmi!=null) jo.put("bmi", bmi.floatValue());
			if(date!=null) jo.put("date", date);
		}catch(Exception ex){
		}
		return Base64.encode(jo.toString().getBytes());
	}
	public void fromString(String strsrc){
		clear();
		JSONObject jo=null;
		try{
			String str=new String(Base64.decode(strsrc));
			jo=new JSONObject(str);
		}catch(Exception ex){
			
		}
		if(jo==null) return;
		// Stored as a double and narrowed to float, so a value written by toString comes back
		// unchanged.
		try{weight=(float) jo.getDouble("weight");}catch(Exception e){}
		try{fat=(float) jo.getDouble("fat");}catch(Exception e){}
		try{calorie=jo.getInt("calorie");}catch(Exception e){}
		try{water=(float) jo.getDouble("water");}catch(Exception e){}
		try{bone=(float) jo.getDouble("bone");}catch(Exception e){}
		try{muscle=(float) jo.getDouble("muscle");}catch(Exception e){}
		try{visceralFat=(float) jo.getDouble("visceralFat");}catch(Exception e){}
		try{bmi=(float) jo.getDouble("bmi");}catch(Exception e){}
		try{date=jo.getString("date");}catch(Exception e){}
	}
	public void clear(){
		weight =null;
		fat =null;
		calorie =null;
		water =null;
		bone =null;
		muscle =null;
		visceralFat =null;
		bmi =null;
		date=null;
	}

}
