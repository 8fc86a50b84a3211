package com.selledor.ecodrive.net;

/**
 * Receives the outcome of a NetworkService request, on the service's worker thread: the parsed
 * response, the server's fault, the HTTP status of a failed call, or the error that stopped it.
 */
public abstract class NetworkServiceListener<T> {

	public abstract void requestPerformed(T result);

	public abstract void requestFault(Fault fault);

	public abstract void requestFailed(Throwable error);

	public abstract void requestFailed(int statusCode);
}
