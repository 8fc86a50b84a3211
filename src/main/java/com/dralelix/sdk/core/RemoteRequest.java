/*
 * Wraps one Apache HttpClient request and its listener; performRequest hands the wrapper to a
 * RemoteRequestRunnable on a new thread. executeSecure and executePlain each build a fresh client,
 * run the request, buffer the response body and shut the connection manager down before returning.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

import java.io.IOException;

/**
 * This class makes a request to the server
 */
public class RemoteRequest {
	
	private HttpUriRequest request = null;
	String url = null;
	RemoteRequestListener listener = null;
	
	private RemoteRequest() {}
	
	/**
	 * req must be non-null, since its URI is read here to fill url.
	 */
	public RemoteRequest(HttpUriRequest req, RemoteRequestListener listener) {
	    this.request = req;
		this.url = req.getURI().toString();
		this.listener = listener;
		DQLog.d("RemoteRequest", "Creating RemoteRequest for url: " + this.url);
	}
	
	public void performRequest() {
        // Without a listener nothing is started, so a request without one is never sent.
        if (listener == null)
            return;

		new Thread(new RemoteRequestRunnable(this)).start();
	}
	
	final HttpResponse executeSecure() throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // Only https on port 443 is registered with this manager, using the default SSL socket
        // factory.
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
        DefaultHttpClient sslClient = new DefaultHttpClient(mgr, httpClient.getParams());

        try {
            HttpResponse response = sslClient.execute(request);
            // The entity is buffered into memory because the finally block shuts the manager down,
            // which would otherwise leave the body unreadable.
            if (response.getEntity() != null)
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            return response;
        } finally {
            mgr.shutdown();
        }
	}
	
	final HttpResponse executePlain() throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
