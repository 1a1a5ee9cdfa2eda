package com.melnetor.swm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.mine.health.GanyuxiangmuActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;
import com.melnetor.swm.weightscale.WScaleBLEService;
import com.melnetor.swm.weightscale.activity.WScaleActivity;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Weighing with the Bluetooth scale: Robolectric's Bluetooth shadows stand in for the scale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WeightScaleJobTest {

	private static final UUID DATA = UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");

	@Test
	public void scaleReadingIsShownAndSavedAsTodaysWeight() throws Exception {
		SignIn.register("13800001605", "secret1");
		SignIn.login("13800001605", "secret1");
		HealthDiaryActivity diary = HealthDiaryJobTest.openDiary();
		SignIn.tap(SignIn.labelled(diary.getWindow().getDecorView(), "干预项目"));
		GanyuxiangmuActivity items = Robolectric
				.buildActivity(GanyuxiangmuActivity.class, shadowOf(diary).getNextStartedActivity()).setup().get();
		shadowOf((ListView) items.findViewById(R.id.hd_gyxm_listview)).performItemClick(0);
		Intent toScale = shadowOf(items).getNextStartedActivity();
		assertEquals(WScaleActivity.class.getName(), toScale.getComponent().getClassName());

		WScaleBLEService service = Robolectric.setupService(WScaleBLEService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), WScaleBLEService.class), service.onBind(null));
		WScaleActivity scale = Robolectric.buildActivity(WScaleActivity.class, toScale).setup().get();
		SignIn.waitFor("the service bound", () -> true);

		// The scale advertises, is connected, and sends a weight-only frame 0x11 00 00 02 A5 (67.7 kg).
		service.scan("VScale");
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("VScale");
		service.onLeScan(device, -50, new byte[0]);
		BluetoothGatt gatt = SignIn.waitFor("a GATT connection", () -> shadowOf(device).getBluetoothGatts().isEmpty() ? null
				: shadowOf(device).getBluetoothGatts().get(0));
		BluetoothGattCallback callback = ((ShadowBluetoothGatt) org.robolectric.shadow.api.Shadow.extract(gatt)).getGattCallback();
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		c.setValue(new byte[] { 0x11, 0x00, 0x00, 0x02, (byte) 0xA5 });
		TextView weight = (TextView) scale.findViewById(R.id.weight);
		// Without a body-fat value the service asks three more times before it hands the weight on.
		for (int i = 0; i < 4; i++)
			callback.onCharacteristicChanged(gatt, c);
		SignIn.waitFor("the weight shown", () -> weight.getText().toString().equals("67.7kg"));

		scale.finish();
		shadowOf(items).receiveResult(toScale, Activity.RESULT_OK, shadowOf(scale).getResultIntent());
		SignIn.waitFor("the weight saved", () -> {
			org.json.JSONObject signs = HealthDiaryJobTest.diaryDay(HealthDiaryJobTest.today()).optJSONObject("signs");
			return signs != null && "67.7".equals(signs.optString("weight"));
		});
	}
}
