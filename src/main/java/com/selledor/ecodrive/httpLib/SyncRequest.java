/*
 * Builds one HTTP request with chained calls and runs it on the calling thread, returning a
 * CustomResponse instead of throwing. A builder (get or either post) must come before setHeaders
 * and execute, because both work on the stored request. The client comes from reuseClient or is
 * created on demand. retainClient decides whether execute closes an AndroidHttpClient afterwards.
 * When set, it also attaches the client to the response so a follow-up request can reuse it.
 */
package com.selledor.ecodrive.httpLib;

import android.net.http.AndroidHttpClient;

import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.utils.Validator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SyncRequest {

    /**
     * Matches the status code this class puts in every failure response.
     */
    public static final int ERROR_STATUS_CODE = 0;
    /**
     * Milliseconds, applied to both the connection timeout and the socket read timeout in execute.
     */
    private final int REQUEST_TIMEOUT = 30000;
    private HttpRequestBase baseRequest;
    private HttpClient client;

    private boolean retainClient = false;

    public SyncRequest(){
    }

    public CustomResponse execute(){

        CustomResponse result;

        if (client == null) client = AndroidHttpClient.newInstance("Android");

        try {

            HttpParams httpParameters = this.baseRequest.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);

            HttpResponse httpResponse = client.execute(baseRequest);

            String body = "";

            HttpEntity bodyEntity = httpResponse.getEntity();

            if (bodyEntity != null) {
                body = EntityUtils.toString(bodyEntity);
            }

            Header[] headers = httpResponse.getAllHeaders();
            StatusLine statusLine = httpResponse.getStatusLine();
            // These defaults remain if the response carries no status line.
            int statusCode = 0;
            String statusMessage = "null";

            if (statusLine != null){
                statusCode = statusLine.getStatusCode();
                statusMessage = statusLine.getReasonPhrase();
            }

            result = new CustomResponse(statusCode, statusMessage, headers, body);

            if (retainClient) result.setClient(this.client);

        } catch (IOException e) {
            // Timeouts surface as IOException subclasses, so they land here too. The exception's
            // class name becomes statusLine, and the body is a fixed retry message.
            result = new CustomResponse(0, MessageUtility.getExceptionClassName(e), new Header[0], "An error occurred during the request. Please retry");
        } catch (IllegalStateException e){
            result = new CustomResponse(0, MessageUtility.getExceptionClassName(e), new Header[0], "An error occurred during the request. Please retry");
        } finally {
            // An AndroidHttpClient is closed after every call unless retainClient is set, including
            // one passed in through reuseClient. Other HttpClient types are left open for the caller.
            if (!retainClient && client.getClass().equals(AndroidHttpClient.class)) {
                ((AndroidHttpClient) client).close();
                // Clearing the field makes a later execute on this object create a fresh client
                // rather than reuse the closed one.
                client = null;
            }
        }


        return result;
    }


    public SyncRequest get(String url) {

        // An invalid URL becomes an empty one, so a request object is always stored. Request, by
        // contrast, keeps its earlier request.
        if (!Validator.isValidUrl(url)) url = "";

        HttpGet get = new HttpGet(url);
        this.baseRequest = get;

        return this;

    }

    public SyncRequest post(String url, String... params) {

        if (!Validator.isValidUrl(url)) url = "";

        HttpPost post = new HttpPost(url);

        post.setHeader("Content-Type", "application/x-www-form-urlencoded");


        try {


            // params alternate name and value; with none, the POST goes out without a body.
            if (params.length > 0) {
                ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();

                for (int i = 0; i < params.length; i += 2) {
                    paramsList.add(new BasicNameValuePair(params[i], params[i + 1]));
                }

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
                post.setEntity(entity);

            }
        } catch (UnsupportedEncodingException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("ERROR","UnsupportedEncodingException during post request", false, 6);
        }


        this.baseRequest = post;

        return this;
    }

    /**
     * When true, execute leaves the client open and attaches it to the CustomResponse, so a later
     * SyncRequest can pass it to reuseClient.
     */
    public SyncRequest retainClient(boolean retain){
        this.retainClient = retain;

        return this;
    }

    public SyncRequest reuseClient(HttpClient client){
        this.client = client;

        return this;
    }


    /**
     * Names and values are set without the CR/LF check that Request applies, relying on UCHeader
     * having stripped them. A later header with the same name replaces an earlier one.
     */
    public SyncRequest setHeaders(UCHeader[] headers){

        if (this.baseRequest != null) {

            for (int i = 0; i < headers.length; i++) {
                this.baseRequest.setHeader(headers[i].getName(), headers[i].getValue());
            }
        }

        return this;
    }

    /**
     * The entity is attached as given, with no Content-Type header added here.
     */
    public SyncRequest post(String url, StringEntity body){
        if (!Validator.isValidUrl(url)) url = "";

        HttpPost post = new HttpPost(url);
        post.setEntity(body);

        this.baseRequest = post;

        return this;
    }

    public SyncRequest trustAllCerts(){

        return this;
    }
}
