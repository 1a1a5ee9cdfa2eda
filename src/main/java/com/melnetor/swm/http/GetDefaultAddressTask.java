/*
 * Requests /address/address_default and keeps the "address" field of the response's "obj" object,
 * available through getAddress. The field is empty until a successful parse and stays empty when
 * the response has no address.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class GetDefaultAddressTask extends PlatformTask {

	private String address="";
	
	public GetDefaultAddressTask() {

	}

	public String getAddress() {
		return address;
	}

	@Override
	protected void parseOk() throws JSONException {
		this.address = this.rspJo.getJSONObject("obj").optString("address");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/address/address_default");
	}

}
