/*
 * Bound service that finds a Bluetooth LE scale by its advertised name, connects over GATT and
 * turns its data into WScaleData. Init must come before scan, which records the wanted name; a
 * name match stops scanning and chooses a protocol adapter, and connect then opens GATT. After
 * service discovery the adapter picks one characteristic, which is subscribed to or read; every
 * value read goes through onData, which rereads until the reading is complete enough and then
 * hands it to the WScaleListener on the main thread and stores it in preferences. Scan and GATT
 * callbacks are moved to the main thread through mHandler before they touch listeners or the
 * activity.
 */
package com.melnetor.swm.weightscale;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.weightscale.adapter.VScaleAdapter;

import java.util.UUID;

public class WScaleBLEService extends Service implements BluetoothAdapter.LeScanCallback{

	private static String TAG = "bguoys";
	/**
	 * Bound to the main looper so that listener and activity calls made from scan or GATT
	 * callbacks run on the UI thread.
	 */
	private Handler mHandler;	
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBAdapter;
	private BaseActivity mContext;
	private String mSpecName;
	private BLEListener mListener;
	private BluetoothGatt mBGatt;
	private WScaleAdapter mScaleAdapter;
	private WScaleListener mScaleListener;
	/**
	 * The characteristic chosen by the scale adapter; null until services are discovered or after
	 * a disconnect.
	 */
	private BluetoothGattCharacteristic mWC;
	/**
	 * Counts readings that came back without a fat value; readData and connect reset it, and
	 * onData stops retrying once it reaches 3.
	 */
	private int nTry=0;
	
	public WScaleBLEService(){
		mHandler = new Handler(Looper.getMainLooper());
		// May be null on a device without Bluetooth, which is why later methods check it or look
		// it up again.
		mBAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public boolean isBluetoothEnable(){
		if(mBAdapter==null) return false;
		return mBAdapter.isEnabled();
	}
	/**
	 * Returns true both when Bluetooth is already on and when the enable request has only been
	 * started; the user's answer comes to the activity's onActivityResult with reqcode. Needs Init
	 * first, because mContext is used.
	 */
	public boolean openBluetooth(int reqcode) {
		if(mBAdapter==null) mBAdapter = BluetoothAdapter.getDefaultAdapter();		
		if(mBAdapter==null) return false;
		if(mBAdapter.isEnabled()) return true;
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		mContext.startActivityForResult(enableBtIntent, reqcode);
		return true;
	}
	public boolean Init(BaseActivity activity,BLEListener listener){
		mContext=activity;
		if(mBAdapter==null) mBAdapter = BluetoothAdapter.getDefaultAdapter();		
		if(mBAdapter==null) return false;
		mListener=listener;
		return true;
	}
	/**
	 * Stopping before starting restarts the scan with the same callback if one was already
	 * running. mBAdapter must be non-null, so Init must have succeeded.
	 */
	public void scan(String specName){
		Log.d(TAG, "开始查找 " + specName);
		mSpecName=specName;
		mBAdapter.stopLeScan(this);
		mBAdapter.startLeScan(this);
	}
	public void stopScan(){
		if(mBAdapter==null) return;
		mBAdapter.stopLeScan(this);
	}
	/**
	 * Always returns true; the outcome arrives later through WScaleListener. mBGatt is set at once
	 * so that close can release the connection even before it completes.
	 */
	public boolean connect(BaseActivity activity,String address,WScaleListener listener) {
		nTry=0;
		mScaleListener=listener;
		mBGatt=mBAdapter.getRemoteDevice(address).connectGatt(activity, false, new WScaleBLEGattCallback());
		mContext=activity;
		return true;
	}
	/**
	 * Drops only the scan listener; the scale listener stays set.
	 */
	public void close(){
		mListener=null;
		if(mBGatt==null) return;
		mBGatt.close();
		mBGatt=null;
	}
	/**
	 * Starts one manual read and restarts the fat retry count; it does nothing until a
	 * characteristic has been chosen.
	 */
	public void readData() {
		nTry=0;
		if(mBGatt==null) return;
		if(mWC==null) return;
		mBGatt.readCharacteristic(mWC);	
	}
	public class LocalBinder extends Binder {
		public WScaleBLEService getService() {
			return WScaleBLEService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		super.onUnbind(intent);
		// Returning true makes the system call onRebind for later bindings instead of onBind.
		return true; // allow rebind
	}

	/**
	 * Only an exact name match counts. The stop is posted to the main thread, so advertisements
	 * that arrive before it runs call onSpecDeviceFound again.
	 */
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String name=device.getName();
		String address=device.getAddress();
		if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(mSpecName)){
			if(name.equals(mSpecName)){
				mHandler.post(new Runnable() {					
					@Override
					public void run() {
						mBAdapter.stopLeScan(WScaleBLEService.this);						
					}
				});
				onSpecDeviceFound(address);
			}					
		}
	}
	/**
	 * Only the name "VScale" creates an adapter here; for any other name, unless an adapter was
	 * set earlier, the listener gets onScanStop without a device.
	 */
	private void onSpecDeviceFound(final String address){
		if(mListener==null) return;
		if(mSpecName.equals("VScale")){
			mScaleAdapter=new VScaleAdapter();
		}
		final WScaleBLEService service=this;
		mHandler.post(new Runnable() {					
			@Override
			public void run() {
				mBAdapter.stopLeScan(service);
				if(mListener==null) return;
				if(mScaleAdapter!=null){
					mListener.onSpecDeviceFound(address);
				}
				mListener.onScanStop();
			}
		});		
	}
	/**
	 * On success with STATE_CONNECTED the gatt is kept; any other state or status closes it at
	 * once. The posted part dismisses the activity's progress dialog, then reports connected,
	 * disconnected or failed, and starts service discovery only after onConnected.
	 */
	private class WScaleBLEGattCallback extends BluetoothGattCallback{
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status,final int newState) {
			Log.d(TAG, "onConnectionStateChange:" + status + "," + newState);
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mBGatt = gatt;
			} else {
				gatt.close();
				mBGatt=null;	
			}
			mHandler.post(new Runnable() {								
				@Override
				public void run() {
					mContext.cancelPd();
					if(status == BluetoothGatt.GATT_SUCCESS){
						if(newState==BluetoothProfile.STATE_CONNECTED&&mBGatt!=null){
							mScaleListener.onConnected();
							mBGatt.discoverServices();
						}else{
							mScaleListener.onDisconnected();
							mBGatt=null;
							mWC=null;
						}
					}else{
						mBGatt=null;
						mWC=null;
						mScaleListener.onConnectFailed();
					}
				}
			});		
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			Log.d(TAG, "onServicesDiscovered:" + status);
			// Without a protocol adapter discovery results are ignored, and no read or match
			// failure is reported.
			if(mScaleAdapter==null) return;
			mWC=mScaleAdapter.onServiceReady(gatt);
			if(mWC==null){
				mHandler.post(new Runnable() {								
					@Override
					public void run() {
						if(mScaleListener!=null){
							mScaleListener.onMatchFailed();
						}
					}
				});
				return;
			}
			
			// Waits 1000 ms before touching the characteristic; the checks inside drop the work if
			// a disconnect cleared mBGatt or mWC during the wait.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mWC==null||mBGatt==null) return;
					int properties=mWC.getProperties();
					if((properties&BluetoothGattCharacteristic.PROPERTY_NOTIFY)!=0){
						mBGatt.setCharacteristicNotification(mWC, true);	
						//启用通知后先读取一次
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mBGatt==null||mWC==null) return;
								mBGatt.readCharacteristic(mWC);	
							}
						}, InterruptWait);
					}else{
						// A characteristic that neither notifies nor can be read gets no read and
						// no callback.
						if((properties&BluetoothGattCharacteristic.PROPERTY_READ)!=0){
							mBGatt.readCharacteristic(mWC);	
						}						
					} 
				}
			}, 1000);
						
			
		}
		/**
		 * Logs bytes as two-digit hex, each followed by a comma, e.g. {0x0a, (byte)0xff} logs
		 * "0a,ff,".
		 */
		private void printHex(byte[] data){
			if(data==null||data.length==0) return;
			StringBuilder sb=new StringBuilder();
			for(byte b:data){
				sb.append(String.format("%02x,",b));
			}
			Log.d(TAG, sb.toString());
		}
		/**
		 * Reads and notifications both go through onData, so a one-off read and a pushed value are
		 * handled the same way.
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] data=characteristic.getValue();	
			onData(characteristic.getUuid(),data);
			Log.d(TAG , "onCharacteristicRead");
			printHex(data);
		}
		

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data=characteristic.getValue();
			onData(characteristic.getUuid(),data);
			Log.d(TAG , "onCharacteristicChanged");
			printHex(data);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "onCharacteristicWrite:" + status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d(TAG, "onDescriptorRead:" + status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d(TAG, "onDescriptorWrite:" + status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.d(TAG, "onReliableWriteCompleted:" + status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.d(TAG, "onReadRemoteRssi:" + status);
		}
		
	};
	/**
	 * Delay in milliseconds before a follow-up read, both after enabling notifications and after
	 * an incomplete reading.
	 */
	private final static long InterruptWait=500;
	/**
	 * Payloads shorter than 5 bytes are dropped without a reread. infoSrc is null when the own
	 * profile lacks a height or a valid birthday, so adapters must handle a null profile.
	 */
	private void onData(final UUID charUUID,final byte[] data) {
		if(data==null||data.length<5) return;
		if(mScaleAdapter==null) return;
		WScaleUserInfo infoSrc=new WScaleUserInfo();
		if(!infoSrc.Init(CommonUtils.getSelfInfo())){
			infoSrc=null;
		}
		try{
			final WScaleData wsdata=mScaleAdapter.onData(mBGatt,charUUID,data,infoSrc);
			
			if(wsdata!=null) wsdata.date=CommonUtils.today();
			// A null result is reread after 500 ms without counting. A result without fat is
			// counted and reread, so starting from nTry 0 the first three fat-less readings raise
			// it to 1, 2 and 3 and are reread, and the fourth is delivered as it is.
			if(wsdata==null||(nTry<3&&wsdata.fat==null)){
				if(wsdata!=null&&wsdata.fat==null) nTry++;
				mHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						if(mBGatt==null||mWC==null) return;
						mBGatt.readCharacteristic(mWC);						
					}
				}, InterruptWait);
				return;
			}
			
			// Saves the Base64 form from WScaleData.toString, which WScaleMoreActivity reads back
			// as its fallback.
			mHandler.post(new Runnable() {							
				@Override
				public void run() {
					mScaleListener.onData(wsdata);
					PreferenceHelper.putString("prefs_last_wscale_data", wsdata.toString());
				}
			});	
		}catch(Exception ex){
			Log.d("guoys", "异常。。。。" + ex.toString());
		}
	}

	
}
