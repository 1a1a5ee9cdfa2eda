/*
 * Looks up a pinyin string for an integer code in pinyin.db, a SQLite file copied from a raw
 * resource into the app's database path. instance() returns one shared helper and runs Init on
 * every call, so a failed setup is retried on the next call. get returns an empty string until
 * setup succeeds. Init copies the file when it is missing or the saved version preference differs,
 * then keeps it only if table pytbl exists.
 */
package com.melnetor.swm.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.common.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PinYinDBHelper {
	private static PinYinDBHelper pyDB = null;
	private SQLiteOpenHelper sqlite = null;
	private boolean mbInited = false;
	private static final int last_pydb_version = 1;
	
	public static PinYinDBHelper instance(){
		if(pyDB == null){
			pyDB = new PinYinDBHelper();
		}
		pyDB.Init();
		return pyDB;
	}
	
	private void Init(){
		if(mbInited){
			return;
		}
		
		XApp context = XApp.getInstance();
		
		try{
			final String db_name = "pinyin.db";
			File f = context.getDatabasePath(db_name);
			// Copy the bundled database when missing or when its stored version is outdated
			if(!f.exists()){
				if(copyDBFile(context,f)){
					PreferenceHelper.putInt("prefs_pinyin_db_version", last_pydb_version);
				}
			}else{
				if(PreferenceHelper.getInt("prefs_pinyin_db_version") != last_pydb_version){
					if(copyDBFile(context,f)){
						PreferenceHelper.putInt("prefs_pinyin_db_version", last_pydb_version);
					}
				}
			}
			
			// The empty callbacks leave the copied file untouched; this helper is used only to
			// open it.
			sqlite = new SQLiteOpenHelper(context, db_name, null, last_pydb_version) {
				
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					
				}
				
				@Override
				public void onCreate(SQLiteDatabase db) {

				}
			};
			
			Cursor cursor = sqlite.getReadableDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' and tbl_name='pytbl'",null);
			if(cursor!=null && cursor.moveToNext() && cursor.getInt(0)!=0){
				mbInited = true;
			}else{
				sqlite.close();
				sqlite=null;
				// With the file deleted, the next Init takes the missing-file branch and copies it
				// again.
				f.delete();
				mbInited = false;
			}
			
		}catch(Exception e){
			mbInited = false;
		}			

	}
	
	private boolean copyDBFile(Context context,File dstFile){
		try{
			InputStream is = context.getResources().openRawResource(R.raw.pinyin);
			if(is.available()<=0)return false;
			
			byte[] buff = new byte[8192]; 
			FileOutputStream fos = new FileOutputStream(dstFile);
			int rc;
			while((rc=is.read(buff))>0){
				fos.write(buff,0,rc);
			}
			fos.flush();
			fos.close();
			is.close();
			return true;
		}catch(Exception e){}
		return false;
	}
	
	public String get(int code){
		if(!mbInited){
			return "";
		}
		
		// The integer is concatenated straight into the selection. Only the first row's py column
		// is returned, and no row gives an empty string.
		Cursor cursor = sqlite.getReadableDatabase().query("pytbl", null, "code="+code, null, null,null, null,null);
		if(cursor == null) return "";
		
		try{
			if(cursor.moveToNext()){
				return cursor.getString(cursor.getColumnIndex("py"));
			}
		}finally{
			cursor.close();
		}
		return "";
	}
}
