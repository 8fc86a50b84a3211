package com.torlelor.uconnectmobile.toolbox;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selledor.ecodrive.utils.MessageUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The handler which runs the Geocoder lookup on the thread of its looper.
 */
public class GeocodeHandler extends Handler
{
    private Geocoder geocoder;
    private GeocodeCallback callback;
    /**
     * Stays 0 until setMaxResults is called. Set it before sending a lookup.
     */
    private int maxResults;

    /**
     * The handler which runs the Geocoder lookup on the thread of its looper.
     *
     * @param looper the handler thread's looper
     * @param geocoder the geocoder executing the search
     * @param callback handler returning the results
     */
    public GeocodeHandler(Looper looper, Geocoder geocoder, GeocodeCallback callback)
    {
        super(looper);
        this.geocoder = geocoder;
        this.callback = callback;
    }

    public void setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Only what == 0 starts a lookup, and obj must then be the search term String. Other
        // messages are ignored.
        if(msg.what == 0)
        {
            String searchTerm = (String)msg.obj;

            try
            {
                // The callback runs on this handler's looper thread, which is not necessarily the
                // main thread.
                callback.onResult(geocoder.getFromLocationName(searchTerm, maxResults));
            }
            catch(IOException e)
            {
                MessageUtility.printStackTrace(e);
                // On I/O failure the callback still fires, with an empty list.
                callback.onResult(new ArrayList<Address>());
            }
        }
    }

    public interface GeocodeCallback
    {
        void onResult(List<Address> results);
    }
}
