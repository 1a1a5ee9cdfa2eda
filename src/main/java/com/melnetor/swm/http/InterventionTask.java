/*
 * Platform request to /friend/intervention that sends the customer's user id, a day value and
 * content text in bodyKv; a successful reply needs no parsing.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

public class InterventionTask extends PlatformTask {

    public InterventionTask(Customer customer, String day, String content) {
        bodyKv.put("userid", customer.userId);
        bodyKv.put("day", day);
        bodyKv.put("content", content);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/intervention");
    }

    @Override
    protected void parseOk() throws JSONException {

    }
}
