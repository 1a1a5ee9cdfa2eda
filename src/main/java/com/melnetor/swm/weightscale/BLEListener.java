/*
 * Scan callbacks: the matching device's address, then the end of the scan.
 */
package com.melnetor.swm.weightscale;

public interface BLEListener {
	public void onSpecDeviceFound(String mac);
	public void onScanStop();
}
