/*
 * Discovers units reachable over MQTT by asking a remote API once for the list of online units and
 * reporting each returned serial number to the DiscovererListener together with an MqttIdentifier.
 * Each startDiscovering call makes a single request, and stopDiscovering has nothing to stop.
 * Request failures and unreadable responses both end as a generic DQError passed to
 * onDiscoveryError.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class MqttDiscoverer extends Discoverer implements RemoteRequestListener {
	
	private DQConnectivityType connectivityType = DQConnectivityType.Mqtt;
	
	MqttDiscoverer(DiscovererListener listener) {
		super(listener);
	}

	@Override
	public DQConnectivityType getDQConnectivityType() {
		return this.connectivityType;
	}

	@Override
	public Integer getIdentifier() {
		return 3;
	}

	@Override
	public void startDiscovering() {
		this.requestOnlineUnits();
	}

	@Override
	public void stopDiscovering() {
		// Nothing to do.
	}
	
	/**
	 * The request runs through RemoteRequest, which reports back to this object's onRequestFailed
	 * or onResponseReceived.
	 */
	private void requestOnlineUnits() {
        RemoteRequest request;
        HttpGet method;

        method = new HttpGet("https://api-server.example/api/v1/units/online");

        method.addHeader("Content-Type", "application/json");

        request = new RemoteRequest(method, this);
        request.performRequest();
    }

	@Override
	public void onRequestFailed(String requestURI, String reason) {
		// No timeouts; the failure is reported to the listener.
		DQLog.e("MqttDiscoverer", reason);
		listener.onDiscoveryError(new DQError(DQError.E_GENERIC, reason));
	}

	@Override
	public void onResponseReceived(String requestURI, HttpResponse response) {
		// Expects a JSON array of objects that each have "serialNumber". If an element lacks it,
		// getString throws: units reported before that element stay reported, and the rest of the
		// array is dropped with one discovery error.
		try {
            String data = EntityUtils.toString(response.getEntity());
            JSONArray json = new JSONArray(data);
            DQLog.d("MqttDiscoverer", data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                String serialNumber = j.getString("serialNumber");
                if (serialNumber != null) {
                    listener.onDQUnitDiscovered(serialNumber, new MqttIdentifier(serialNumber));
                }
            }
        } catch (Exception e) {
            // Some exceptions carry no message, so toString keeps at least the exception type in
            // the error text.
            String errStr;
            if (e.getMessage() == null) {
                errStr = e.toString();
            } else {
                errStr = e.getMessage();
            }
            DQLog.e("MqttDiscoverer", errStr);
            listener.onDiscoveryError(new DQError(DQError.E_GENERIC, errStr));
        }
	}
}
