/*
 * Sends a customer's userId to the intervention history endpoint. parseOk reads nothing from the
 * response.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

/*
 * 获取干预列表
 */
public class GetInterventionHistoryTask extends PlatformTask {

    public GetInterventionHistoryTask(Customer customer) {
        // customer must not be null, since its userId is read here.
        bodyKv.put("userid", customer.userId);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/intervention_histroy");
    }

    @Override
    protected void parseOk() throws JSONException {

    }
}
