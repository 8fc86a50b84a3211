package com.selledor.ecodrive.httpLib;

/**
 * Receives the outcome of a Request: the response, or word that the request was cancelled.
 */
public interface RequestListener {

	void onRequestFinished(CustomResponse response);

	void onRequestCancelled();
}
