/*
 * Writes one event's value to the connected object of a DralelixDevice and answers the callback
 * once. onRequestReceived checks the connection, maps the event name to a device command, converts
 * the value to DQData by its runtime type and writes it. It then answers with an error or an
 * immediate true result. When an ack is required, it answers instead with the ACK_ listener's
 * result or with a timeout error from a main-looper handler, whichever comes first.
 */
package com.torlelor.dquidmiddleware.servlets;

import android.os.Handler;
import android.os.Looper;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.Payload;
import dralelix.sdk.core.events.RequestError;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;
import dralelix.sdk.core.events.CallbackResult;
import dralelix.sdk.core.events.Request;
import dralelix.sdk.core.events.Servlet;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.dquidmiddleware.utils.DLog;
import com.torlelor.dquidmiddleware.utils.DraleLixSettingsManager;
import com.dralelix.sdk.core.DQData;
import com.dralelix.sdk.core.DQObject;

/**
 * Writes an event's value to the connected DraleLix object. When an ack is required, the result is
 * sent only after the ack event arrives or the timeout fires.
 */
public class DralelixRadioServlet implements Servlet {

    /**
     * Set only on the ack path and shared by the timeout runnable and the ack listener, so a
     * second acked request on the same instance would overwrite them.
     */
    Handler handler;
    Runnable timeoutRunnable;
    EventListener ackListener;

    @Override
    public Servlet copy() {
        return new DralelixRadioServlet();
    }

    @Override
    public void onRequestReceived(Request request, final CallbackResult callback) {
        final DralelixDevice device = (DralelixDevice) request.getDevice();

        // Fails fast before any command lookup or write.
        if (device.connectionStatus().getState() != ConnectionState.CONNECTED) {
            callback.sendError(new RequestError(RequestError.ErrorType.DEVICE_NOT_CONNECTED, "DraleLix Device not connected"));
            return; //in case of errors we return no payload
        }

        DQObject dqObject = device.getConnectedObject();
        final Event event = request.getEvent();

        // A null command means the device has no command for this event name, which leads to the
        // DEVICE_COMMAND_UNAVAILABLE error at the end.
        String deviceCommand = device.getServiceForAction(event.getName());

        if (deviceCommand != null) {

            // Convert value to DQData
            DQData data;
            // Get actual datatype
            if (event == null || event.getValue() == null) {
                // A missing value is written as numeric zero.
                data = new DQData(0);

            } else if (event.getValue() instanceof Integer) {
                // Integer and Double are matched before the general Number branch, and all of them
                // are written as doubles, for example 5 becomes 5.0.
                data = new DQData(((Integer) event.getValue()).doubleValue());

            } else if (event.getValue() instanceof Double) {
                data = new DQData(((Double) event.getValue()).doubleValue());

            } else if (event.getValue() instanceof Boolean) {
                // A Boolean is written as one raw byte, 1 for true and 0 for false.
                byte[] bytes = ((Boolean) event.getValue()) ? new byte[]{1} : new byte[]{0};
                data = new DQData(bytes);

            } else if (event.getValue() instanceof Number) {
                data = new DQData(((Number) event.getValue()).doubleValue());

            } else if (event.getValue() instanceof String) {
                data = new DQData((String) event.getValue());

            } else if (event.getValue() instanceof Byte) {
                data = new DQData((byte) event.getValue());

            } else if (event.getValue() instanceof Payload) {
                data = new DQData(((Payload) event.getValue()).getData());
            } else {
                // Any other type, such as a List, is rejected with INVALID_DATA_TYPE before
                // anything is written.
                String errDescription = "\"" + event.getValue().getClass() + "\" is not supported as parameter type";
                DLog.d("SERVLET", "SENDING " + deviceCommand + " error: " + errDescription);
                callback.sendError(new RequestError(RequestError.ErrorType.INVALID_DATA_TYPE, errDescription));
                return; //in case of errors we return no payload
            }


            boolean success = false;
            DLog.d("SERVLET", "SENDING " + device.getActionForKey(event.getName()) + " value: " + DralelixDevice.bytesToHex(data.getRawValue()));

            // Send event

            try {
                // The object is asked for an ack when the request requires one or the
                // force_ack_write setting is true. The setting does not make this servlet wait for
                // an ACK_ event.
                success = dqObject.write(data, device.getActionForKey(event.getName()), request.isAckRequired() || DraleLixSettingsManager.getBoolean("force_ack_write", false));
                if (success) {
                    DLog.d("SERVLET", "SENDING OK");
                } else {
                    // A failed write becomes an error only when the request requires an ack;
                    // otherwise execution continues and a true result is sent.
                    if(request.isAckRequired()) {
                        DLog.d("SERVLET", "SENDING ERROR");
                        new Event<>(false, device).setValue(false);
                        callback.sendError(new RequestError(RequestError.ErrorType.UNKNOWN, "SENDING ERROR"));
                        return;
                    }
                }

            } catch (Exception e) {
                //there was an exception in sending the event, so we send only the error in this case
                callback.sendError(new RequestError(RequestError.ErrorType.EXCEPTION_RAISED, e.getMessage()));
                // Returning here skips both the response and the delay below.
                return;
            }

            // The response starts as true, and only a timeout or a false ack turns it false.
            final Event response = new Event(true, device);
            if (request.isAckRequired()) {
                handler = new Handler(Looper.getMainLooper());
                // Runs on the main looper and unregisters the ack listener, so a late ack cannot
                // answer a second time.
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        response.setValue(false);
                        RequestError requestError = new RequestError(RequestError.ErrorType.TIMEOUT, "The request timed out");
                        callback.sendError(requestError);
                        device.removeListener("ACK_" + device.getActionForKey(event.getName()), ackListener);
                    }
                };
                ackListener = new EventListener<Boolean>() {
                    @Override
                    public void onEvent(Event<Boolean> result) {
                        // The timeout is cancelled first so the callback never gets both a result
                        // and a timeout error.
                        handler.removeCallbacks(timeoutRunnable);
                        // A false ack is still sent through sendResult, carrying the value false.
                        if (!result.getValue().booleanValue())
                            response.setValue(false);

                        callback.sendResult(response);
                        device.removeListener("ACK_" + device.getActionForKey(event.getName()), this);
                    }
                };
                DLog.d("APL", "register listener for: ACK_" + device.getActionForKey(event.getName()));
                // The key is "ACK_" plus the action key. It is registered before the timeout is
                // scheduled.
                device.registerListener("ACK_" + device.getActionForKey(event.getName()), ackListener);
                // postDelayed takes milliseconds, so getTimeout is read as milliseconds.
                handler.postDelayed(timeoutRunnable, request.getTimeout());
            } else {
                callback.sendResult(response);
            }

            try {
                // config_delay_signals is in seconds and blocks the calling thread. For example,
                // the default 0.3 gives 300 ms, applied after the answer or while an ack is
                // pending.
                Thread.sleep((int) (DraleLixSettingsManager.getDouble("config_delay_signals", 0.3) * 1000), 0);
            } catch (InterruptedException e) {
                DLog.printStackTrace(e);
            }

        } else {
            callback.sendError(new RequestError(RequestError.ErrorType.DEVICE_COMMAND_UNAVAILABLE, "\"" + event.getName() + "\" command is not supported by this device"));
        }

    }

}
