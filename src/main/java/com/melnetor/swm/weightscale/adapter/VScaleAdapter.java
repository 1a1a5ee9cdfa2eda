/*
 * Talks to a weight scale over a Bluetooth GATT service: it decodes measurement notifications and
 * writes a user-info frame back once. onServiceReady looks up the service and both characteristics
 * and returns the measurement characteristic so the caller can enable notifications on it. onData
 * then parses each notification by the high nibble of its first byte: 0x10 frames carry a weight
 * with a variable number of decimals, and 0x00 frames carry weight plus body-composition fields.
 * The first composition frame that triggers the user-info write is consumed and yields null. The
 * once-only flag is per adapter instance.
 */
package com.melnetor.swm.weightscale.adapter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.melnetor.swm.weightscale.WScaleAdapter;
import com.melnetor.swm.weightscale.WScaleData;
import com.melnetor.swm.weightscale.WScaleUserInfo;

import java.util.UUID;

/**
 * 设置用户信息；	f433bd80-75b8-11e2-97d9-0002a5d5c51b	29f11080-75b9-11e2-8bf6-0002a5d5c51b
 * 计量数据；	f433bd80-75b8-11e2-97d9-0002a5d5c51b	1a2ea400-75b9-11e2-be05-0002a5d5c51b
 */
public class VScaleAdapter implements WScaleAdapter {
	private static UUID WSCALE_SERVICE_UUID = UUID
			.fromString("f433bd80-75b8-11e2-97d9-0002a5d5c51b");
	private static UUID WSCALE_CHARACT_UUID = UUID
			.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");
	private static UUID WSCALE_SET_USERINFO_UUID = UUID
			.fromString("29f11080-75b9-11e2-8bf6-0002a5d5c51b");

	private BluetoothGattService mSmartScaleService;
	private BluetoothGattCharacteristic mSetUserChar;
	private BluetoothGattCharacteristic mScaleChar;

	// 用户信息只写入一次
	private boolean mWriteUserInfo = false;

	/**
	 * Builds a 5-byte frame: header 0x10, user id, gender, age, height. A null info gives null, so
	 * onData writes nothing.
	 */
	private byte[] packageUserInfo(WScaleUserInfo info) {
		if (info == null)
			return null;

		// 封包用户信息帧
		byte[] ui_data = new byte[5];
		ui_data[0] = 0x10;
		// Only the low four bits of the id are sent; for example, id 18 becomes 2.
		ui_data[1] = (byte) (info.userid & 0xF);
		ui_data[2] = info.gender;
		ui_data[3] = info.age;
		ui_data[4] = info.height;
		return ui_data;
	}

	@Override
	public BluetoothGattCharacteristic onServiceReady(BluetoothGatt gatt) {
		// -----------------------------
		// Get Service
		// -----------------------------
		if (gatt == null)
			return null;
		// A missing service returns null, which leaves the caller with no characteristic to enable
		// notifications on.
		mSmartScaleService = gatt.getService(WSCALE_SERVICE_UUID);

		if (mSmartScaleService == null)
			return null;

		// -----------------------------
		// Get Characteristic
		// -----------------------------
		mScaleChar = mSmartScaleService.getCharacteristic(WSCALE_CHARACT_UUID);
		if (mScaleChar == null)
			return null;
		// The user-info characteristic is optional; when it is null, onData simply skips the
		// write.
		mSetUserChar = mSmartScaleService.getCharacteristic(WSCALE_SET_USERINFO_UUID);

		// -----------------------------
		// Return Use to Open Notification
		// -----------------------------
		return mScaleChar;
	}

	@Override
	public WScaleData onData(BluetoothGatt gatt, UUID uuid, byte[] data,
			WScaleUserInfo info) {
		if (data == null)
			return null;

		if (data.length < 5)
			return null;

		if (uuid == null)
			return null;

		if (!uuid.equals(WSCALE_CHARACT_UUID))
			return null;

		// High nibble selects the frame type; in a 0x10 frame the low nibble is the decimal count
		// used below.
		int cmd = data[0] & 0xF0;
		if (cmd == 0x10) {
			// An all-zero weight is treated as no reading.
			if (data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x00
					&& data[4] == 0x00)
				return null;

			WScaleData wd;
			// 低4位为小数位数
			double d = Math.pow(10, data[0] & 0x0F);

			wd = new WScaleData();
			// Big-endian, unsigned: low nibble 1 with bytes 00 00 02 A5 gives 677 / 10 = 67.7.
			wd.weight = (float) ((float) (16777216 * (0xFF & data[1]) + 65536
					* (0xFF & data[2]) + 256 * (0xFF & data[3]) + (0xFF & data[4])) / d);

			return wd;
		} else if (cmd == 0x00) {
			// The weight sits in bytes 4 and 5, so anything shorter cannot be decoded.
			if (data.length < (6))
				return null;

			WScaleData wd;
			// Holds the first 18 bytes of the frame; any bytes beyond index 17 are ignored.
			int[] b = new int[18];

			// 缺少的字节按 0xFF（无数据）处理
			for(int i = 0; i < b.length; i++){
				if (i < data.length)
					b[i] = 0xFF & data[i];
				else
					b[i] = 0xFF;
			}

			if (((b[4] & 0xFF) == (0x00)) && ((b[5] & 0xFF) == (0x00))) {
				// 体重为零的正常指示
				return null;
			} else {
				wd = new WScaleData();

				// Big-endian tenths: bytes 0x02 0xA5 give 677 / 10 = 67.7.
				wd.weight = (float) ((256 * b[4] + b[5]) / 10d);

				// Each two-byte field is set only when neither byte is 0xFF; otherwise it keeps
				// whatever value a new WScaleData holds.
				if (((b[6] & 0xFF) != (0xFF)) && ((b[7] & 0xFF) != (0xFF))) {
					wd.fat = (float) ((256 * b[6] + b[7]) / 10d);
				}

				if (((b[8] & 0xFF) != (0xFF)) && ((b[9] & 0xFF) != (0xFF))) {
					wd.water = (float) ((256 * b[8] + b[9]) / 10d);
				}

				if (((b[10] & 0xFF) != (0xFF)) && ((b[11] & 0xFF) != (0xFF))) {
					wd.bone = (float) ((256 * b[10] + b[11]) / 10d);
				}

				if (((b[12] & 0xFF) != (0xFF)) && ((b[13] & 0xFF) != (0xFF))) {
					wd.muscle = (float) ((256 * b[12] + b[13]) / 10d);
				}

				// Visceral fat is a single byte taken as a whole number, with no scaling.
				if (!((b[14] & 0xFF) == (0xFF))) {
					wd.visceralFat = (float) (b[14] & 0xFF);
				}

				if (((b[15] & 0xFF) != (0xFF)) && ((b[16] & 0xFF) != (0xFF))) {
					// Calorie is an unscaled big-endian integer; for example, 0x07 0xD0 gives
					// 2000.
					wd.calorie = (256 * b[15] + b[16]);
				}

				// The flag is set before packaging, so a null info or a failed write is never
				// retried by this adapter.
				if(!mWriteUserInfo
						&& mSetUserChar != null){
					mWriteUserInfo = true;

					// 封包用户信息
					byte[] b0 = packageUserInfo(info);
					if(b0 != null){
						// 调用设置
						mSetUserChar.setValue(b0);
						gatt.writeCharacteristic(mSetUserChar);

						// This frame's reading is dropped in favor of the write; later frames are
						// returned normally.
						return null;
					}
				}

				return wd;
			}
		}

		// Any other high nibble yields null.
		return null;
	}
}
