/*
 * Runs one HTTP request off the main thread as an AsyncTask and hands the resulting CustomResponse
 * to a RequestListener through onRequestFinished. A builder method (get, delete, post, put,
 * jsonPost, soapPost, postNotUrlEncoded) stores the request in a field and returns this.
 * setHeaders must come after the builder, because it writes onto that stored request, and then
 * execute starts the task. onPreExecute can show a modal progress dialog whose Cancel button
 * cancels the task and calls onRequestCancelled. doInBackground sends the request and turns any
 * failure into a status-0 response, and onPostExecute closes the dialog and delivers the result.
 */
package com.selledor.ecodrive.httpLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.utils.Validator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Request extends AsyncTask<String, Void, Object>{

    /**
     * Set by the most recent builder call with a valid URL, and a later builder replaces it. If
     * none succeeded it stays null, and doInBackground answers with a RequestNull response.
     */
    private HttpRequestBase request;
    /**
     * Created lazily in doInBackground when still null.
     */
    private HttpClient client;

    private boolean retainClient = false;

    private RequestListener listener;
    private boolean enableDialog = false;
    /**
     * Exists only when enableDialog was true in onPreExecute.
     */
    private ProgressDialog dialog;
    private Context context;

    private String operationName = "unnamed operation";
    private boolean saveTimingToDB =  false;
    private CipherDBHandler dbHandler;

    public Request(RequestListener listener, Context context){
        this.listener = listener;
        this.context = context;
        dbHandler = CipherDBHandler.getInstance();
    }


    /**
     * Runs on the main thread from the dialog's Cancel button. An IllegalArgumentException from
     * the listener is logged so it doesn't escape the click handler.
     */
    private void setRequestCancelled(){
        try {
            listener.onRequestCancelled();
        }catch (IllegalArgumentException e){
            MessageUtility.printStackTrace(e);
        }
    }

    /**
     * An invalid URL leaves whatever request was stored before in place rather than clearing it;
     * the other builders behave the same way.
     */
    public Request delete(String url){

        if (Validator.isValidUrl(url)){
            HttpDelete delete = new HttpDelete(url);
            this.request = delete;
        }

        return this;
    }

    public Request get(String url) {

        if (Validator.isValidUrl(url)) {
            HttpGet get = new HttpGet(url);
            this.request = get;
        }

        return this;

    }

    /**
     * params alternate key and value, so ("user","ann","pin","42") produces the body
     * {"user":"ann","pin":"42"}. Every value is sent as a JSON string, a repeated key keeps its
     * last value, and key order follows the HashMap rather than the argument order.
     */
    public Request jsonPost(String url, String... params) {
        try {
            HashMap<String, String> jsonParamsMap = new HashMap<String, String>();

            // An odd number of params reads one past the end and throws
            // ArrayIndexOutOfBoundsException, which the catch below doesn't handle.
            for (int i = 0; i < params.length; i+=2) {
                jsonParamsMap.put(params[i], params[i + 1]);
            }

            if (Validator.isValidUrl(url)) {
                HttpPost postJson = new HttpPost(url);
                postJson.setHeader("Content-Type", "application/json");
                postJson.setHeader("Media-Type", "application/json");
                JSONObject json = new JSONObject(jsonParamsMap);
                StringEntity entity = new StringEntity(json.toString());
                postJson.setEntity(entity);
                this.request = postJson;
            }
        } catch (UnsupportedEncodingException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("ERROR","UnsupportedEncodingException during post request", false, 6);
        }

        return this;
    }

    /**
     * After cancel, AsyncTask calls the onCancelled callbacks instead of onPostExecute, so the
     * listener learns of a user cancel only through setRequestCancelled.
     */
    @Override
    protected void onCancelled(){
        super.onCancelled();
        MessageUtility.inlineDebug("LOGIN", "onCancelled()");
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // dialog was created only if enableDialog was already true in onPreExecute, so the flag
        // must not be switched on between the two calls.
        if (enableDialog) dialog.dismiss();
        // doInBackground returns a CustomResponse on every path, including failures, so this cast
        // holds.
        CustomResponse result = (CustomResponse) o;
        listener.onRequestFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (enableDialog) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Request");
            dialog.setMessage("Performing Request");
            dialog.setIndeterminate(true);
            // Touch-outside and back-key dismissal are both disabled, so the Cancel button is the
            // only way to close the dialog before the request ends.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(true) may interrupt the background thread. The listener is told
                    // straight away rather than after the task winds down.
                    Request.this.cancel(true);
                    setRequestCancelled();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Turns alternating name/value strings into pairs, passing each pair to
     * Functions.printLongLog. It then delegates to post(String, ArrayList) for UTF-8 form
     * encoding.
     */
    public Request post(String url, String... params) {
        ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();

        MessageUtility.inlineDebug("params","params length:" + params.length);
        if (params != null) {
            for (int i = 0; i < params.length; i += 2) {
                paramsList.add(new BasicNameValuePair(params[i], params[i + 1]));
                Functions.printLongLog("params", params[i] + "=" + params[i + 1]);
            }
        }

        return post(url, paramsList);
    }

    /**
     * Joins pairs as name=value separated by & without percent-encoding, so [(a,1),(b,x y)] gives
     * the body a=1&b=x y. Characters such as & or = inside a value pass through unchanged, and an
     * empty list sends an empty body.
     */
    public Request postNotUrlEncoded(String url, ArrayList<NameValuePair> params){
        try {

            if (Validator.isValidUrl(url)) {
                HttpPost post = new HttpPost(url);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                String paramsStr = "";
                for (int i = 0; i < params.size(); i++){
                    NameValuePair param = params.get(i);

                    // The last pair gets no trailing separator.
                    if (i == params.size()-1){
                        paramsStr = paramsStr.concat(param.getName() + "=" + param.getValue());
                    }else {
                        paramsStr = paramsStr.concat(param.getName() + "=" + param.getValue() + "&");
                    }
                }


                StringEntity stringEntity = new StringEntity(paramsStr);
                post.setEntity(stringEntity);

                this.request = post;
            }
        } catch (UnsupportedEncodingException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("ERROR","UnsupportedEncodingException during post request", false, 6);
        }

        return this;
    }

    /**
     * Uses the same pairing as the varargs post and delegates to put(String, ArrayList).
     */
    public Request put(String url, String... params) {
        ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();

        MessageUtility.inlineDebug("params","params length:" + params.length);
        for (int i = 0; i < params.length; i += 2) {
            paramsList.add(new BasicNameValuePair(params[i], params[i + 1]));
            Functions.printLongLog("params", params[i] + "=" + params[i + 1]);
        }


        return put(url, paramsList);
    }

    /**
     * Must follow a builder call, since headers go onto the stored request and nothing happens
     * without one. Entries whose name or value contains CR or LF are skipped. setHeader replaces
     * an existing header of the same name, so a later entry wins.
     */
    public Request setHeaders(UCHeader[] headers){
        if (this.request != null && headers != null) {
            for (UCHeader header : headers){

                if (header.getName().indexOf('\n') == -1 && header.getName().indexOf('\r') == -1 &&
                        header.getValue().indexOf('\n') == -1 && header.getValue().indexOf('\r') == -1) {
                    this.request.setHeader(header.getName(), header.getValue());
                }
            }
        }

        return this;
    }

    public Request setListener(RequestListener listener){
        this.listener =  listener;
        return this;
    }

    /**
     * The text is sent unchanged with a text/plain Content-Type.
     */
    public Request soapPost(String url, String text) {
        try {
            if (Validator.isValidUrl(url)) {
                HttpPost post = new HttpPost(url);
                post.setHeader("Content-Type", "text/plain");
                StringEntity stringEntity = new StringEntity(text);
                post.setEntity(stringEntity);
                this.request = post;
            }
        } catch (UnsupportedEncodingException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("ERROR","UnsupportedEncodingException during post request", false, 6);
        }

        return this;
    }

    @Override
    protected Object doInBackground(String... params) {

        // A client is created only when there is a request to run, so a null request returns below
        // without opening one.
        if (client == null && request != null){
            client = AndroidHttpClient.newInstance("Android");
        }

        if (request == null){
            return new CustomResponse(0, "RequestNull", new Header[0], "Request must not be null");
        }

        CustomResponse result;

        // Compares the exact class, so only plain HttpPost requests are passed to
        // Functions.printPostRequest.
        if (request.getClass() == HttpPost.class) {
            Functions.printPostRequest((HttpPost)this.request);
        }


        try {
            HttpResponse httpResponse =  this.client.execute(this.request);
            Header[] headers = httpResponse.getAllHeaders();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String statusLine = httpResponse.getStatusLine().getReasonPhrase();
            // A response without an entity, such as a 204, gets an empty body rather than null.
            String body = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity());

            result = new CustomResponse(statusCode, statusLine,headers, body);

            if (retainClient) result.setClient(this.client);

        } catch (ClientProtocolException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("HTTPREQUEST","Error during Requesto to " + this.request.getURI(), false, 6);
            // Failures become status 0, with the exception kind as statusLine and the exception's
            // class name as body. This way the listener always receives a response object instead
            // of an exception.
            result = new CustomResponse(0,"ClientProtocolException", new Header[0], MessageUtility.getExceptionClassName(e));

        } catch (IOException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("HTTPREQUEST", "Error during Requesto to " + this.request.getURI(), false, 6);
            result = new CustomResponse(0, "IOException", new Header[0], MessageUtility.getExceptionClassName(e));
        } finally {
            // The AndroidHttpClient is closed after the single run an AsyncTask allows.
            if (this.client.getClass().equals(AndroidHttpClient.class)) {
                ((AndroidHttpClient) this.client).close();
            }
        }


        return result;
    }


    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        MessageUtility.inlineDebug("LOGIN","onCancelled(result)");
    }


    /**
     * Pairs are form-encoded in UTF-8, so (q, "a b&c") becomes q=a+b%26c.
     */
    public Request post(String url, ArrayList<NameValuePair> params){
        try {

            if (Validator.isValidUrl(url)) {
                HttpPost post = new HttpPost(url);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                post.setEntity(entity);
                this.request = post;
            }
        } catch (UnsupportedEncodingException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("ERROR","UnsupportedEncodingException during post request", false, 6);
        }

        return this;
    }

    /**
     * Uses the same encoding as post(String, ArrayList) but sends with PUT.
     */
    public Request put(String url, ArrayList<NameValuePair> params){

        try  {

            if (Validator.isValidUrl(url)) {
                HttpPut put = new HttpPut(url);
                put.setHeader("Content-Type", "application/x-www-form-urlencoded");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                put.setEntity(entity);
                this.request = put;
            }
        } catch (UnsupportedEncodingException e) {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("ERROR","UnsupportedEncodingException during post request", false, 6);
        }

        return this;
    }

    /**
     * No Content-Type is set here. A null entity, like an invalid URL, leaves the previous request
     * in place.
     */
    public Request post(String url, StringEntity entity) {

        if (Validator.isValidUrl(url) && entity != null) {
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            this.request = post;
        }

        return this;
    }

    public Request trustAllCerts(){

        return this;
    }
}
