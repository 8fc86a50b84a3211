/*
 * Runs a login page in a WebView and hands the SAMLResponse found on its final page back to the
 * calling activity. onCreate loads the URL from the intent extras and installs a WebViewClient.
 * That client watches each navigation through isUrlFinalPage: it turns JavaScript off while a
 * final page loads, then back on in onPageFinished so it can pull the page HTML. processHTML
 * parses that HTML with Jsoup and ends through setResultAndFinish, or shows an error panel when
 * the page carries the error marker. The webView field, the showDialog flag and the loading panel
 * are shared by the client callbacks, processHTML and showProgressWheel.
 */
package com.selledor.ecodrive.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selledor.ecodrive.Login;
import com.selledor.ecodrive.R;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Most exits go through setResultAndFinish, which sets RESULT_CANCELED in every case, so callers
 * tell success from failure by the SAMLResponse or Error extra rather than by the result code; the
 * SSL dialog calls finish without setting any result.
 */
public class WebViewActivity extends Activity {

    /**
     * Set up in onCreate and later faded out by the error-panel runnable in processHTML.
     */
    private WebView webView;

    //SAML response extracted from the page
    private String saml = null;

    //Common obj
    boolean showDialog = true;
    boolean loadingFinished = true;
    boolean redirect = false;

    //Webview optional headers
    HashMap<String, String> headers;

    /**
     * Taken from CipherDBHandler.getInstance in onCreate; no other member of this class reads it.
     */
    private CipherDBHandler dbHandler;

    //progress dialog fields
    protected ProgressDialog progressDialog;
    protected Integer idProgressBarMessage;
    protected boolean progressShown;


    @Override
    public void onBackPressed(){
        // Leaving with back ends the same way as a failed login: an Error extra holding null.
        setResultAndFinish(null, -1);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold the webview, loadingPanel and webview_error_panel views, because
        // later code looks them up by id.
        setContentView(R.layout.ecodrive_activity_web_view);
        overridePendingTransition(R.anim.ecodrive_slide_in_bottom, R.anim.ecodrive_activity_scale_out);

        String url = "";

        Bundle bundle = getIntent().getExtras();

        //check if I have been called with a bundle for extra configurations
        if (bundle != null) {
            //contains WebView params
            url = bundle.getString("url");
            // Unchecked cast; if the extras have no "header" entry this is null, and the plain
            // loadUrl call at the end of onCreate is used instead.
            headers = (HashMap<String, String>) bundle.get("header");
        }else{
            //error bundle cannot be null, we need url in input
            MessageUtility.showLongToast("No social url selected");
            setResultAndFinish(null, -1);
        }

        //obtain dbhandler istance
        dbHandler = CipherDBHandler.getInstance();

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        //settings for security - START
        webSettings.setAllowFileAccess(false);
        // JavaScript stays on for ordinary pages; the client switches it off only while a final
        // page loads and switches it back on to read that page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // Together with clearCache and removeAllCookie below, this makes each login start without
        // cached pages or cookies from earlier sessions.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);

        //set custom user agent - START
        String userAgentString = "Mozilla/5.0 (Linux; Android [OSV]; [TEL]) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/68.0.3440.91 Mobile Safari/537.36";
        // The [OSV] and [TEL] tokens take the Android release and the device model, so release "9"
        // gives "Android 9; <model>" in the header.
        userAgentString = userAgentString.replace("[OSV]", Build.VERSION.RELEASE);
        userAgentString = userAgentString.replace("[TEL]", Build.MODEL);
        webSettings.setUserAgentString(userAgentString);

        // setSavePassword is applied only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            webSettings.setSavePassword(false);
        //settings for security - END


        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        //clear cache and cookies
        webView.clearCache(true);
        // createInstance is called before the CookieManager call that wipes all cookies.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                MessageUtility.inlineDebug("WEBVIEW", "PAGE FINISHED:" +url);

                showProgressWheel(false);

                // A final page is the one expected to carry the SAMLResponse form or an
                // end-of-flow message, so it is stopped and read instead of being shown.
                if(isUrlFinalPage(url)){
                    view.stopLoading();

                    //re-enable javascript to extract the page html
                    view.getSettings().setJavaScriptEnabled(true);
                    // The callback gets a JSON-encoded string, so the HTML arrives wrapped in
                    // double quotes with its characters escaped.
                    view.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String html) {
                                    processHTML(StringEscapeUtils.unescapeEcmaScript(html.substring(1, html.length() - 1)));
                                }
                            });

                    // The final page is hidden so the user never sees the form with the SAML
                    // value; the outcome is shown through the result or the error panel.
                    view.setVisibility(View.INVISIBLE);
                }

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                MessageUtility.inlineDebug("WEBVIEW", "PAGE STARTED:" + url);

                // setResultAndFinish clears showDialog, so pages that start while the activity is
                // closing do not bring the spinner back.
                if(showDialog)
                    showProgressWheel(true);

                // These query markers come from providers that report a denied or failed login;
                // the view fades out while the page's HTML decides the outcome.
                if(url.contains("errorMessage") || url.contains("denied=")|| url.contains("oauth_problem")){
                    //hide the webView
                    view.animate().alpha(0.0f).setDuration(200).start();
                }

            }

            //disable javascript when loading the final page
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // JavaScript is turned off before the final page loads, so its scripts do not run;
                // onPageFinished turns it back on only to run the extraction script.
                if(isUrlFinalPage(url)){
                    view.getSettings().setJavaScriptEnabled(false);
                }

                // Returning the default lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Same rule for the older callback, which carries the URL as a string.
                if(isUrlFinalPage(url)){
                    view.getSettings().setJavaScriptEnabled(false);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            //log known errors
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only logs the code; the page outcome is still decided by later callbacks or by
                // the user pressing back.
                handleErrorCode(errorCode);
                showProgressWheel(false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            //reject SSL errors and inform the user
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                MessageUtility.inlineDebug("WEBVIEW", "ssl error:" + error.toString());

                // Cancelling stops the load on any certificate problem; nothing is allowed to
                // proceed.
                handler.cancel();
                final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setMessage(getString(R.string.ecodrive_IAM_ERR_M_0000));
                builder.setCancelable(false).setPositiveButton(getString(R.string.ecodrive_alert_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // finish is called here without setResult, so the caller gets
                                // RESULT_CANCELED with no extras.
                                finish();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        //load with optional headers
        if (headers == null) {
            // The header map, when one was passed, goes with the first request only.
            webView.loadUrl(url);
        }else{
            webView.loadUrl(url, headers);
        }

    }

    //region HELPER METHODS

    public void processHTML(final String html)
    {
        //try to find SAMLResponse
        MessageUtility.inlineDebug("LOGIN", "######### JAVASCRIPTINTERFACE ##################");
        //do not log pages carrying the SAML response
        if(!html.contains("SAMLResponse")){
            // Only pages without the SAML response are logged in full.
            Functions.printLongLog("WEBVIEW", html);
        }
        // The SAMLResponse check comes first, so a page that also contains "linked" or the error
        // marker still takes the success path.
        if(html.contains("SAMLResponse")){
            // Divided by 1,000,000, so both stamps and their difference are in milliseconds.
            long startMillis = System.nanoTime()/1000000;

            Document doc = Jsoup.parse(html);
            // Looks for any element with name="SAMLResponse", typically the hidden input of the
            // page's POST form.
            ArrayList<Element> elem = doc.getElementsByAttributeValue("name", "SAMLResponse");
            if(elem.size() > 0 ){
                // The first match wins; any later elements with the same name are ignored.
                saml = elem.get(0).attributes().get("value");
                MessageUtility.inlineDebug("LOGIN", "saml length:" + saml.length());

                long endMillis = System.nanoTime()/1000000;
                long result = endMillis - startMillis;

                MessageUtility.inlineDebug("TIME", "Webview parsing time:" + result);

                // An empty value attribute counts as failure, the same as no element at all.
                if(!Functions.stringIsNullOrEmpty(saml)){
                    //success: return saml
                    setResultAndFinish(saml, 1);
                }else{
                    setResultAndFinish(null, -1);
                }
            }else{
                setResultAndFinish(null, -1);
            }

        }

        //  ****** CUSTOM LOGIC FOR SOCIAL LOGINS *********
        //found if in a list of text
        else if (html.contains("linked")){
            // A plain substring test: any final page whose HTML contains "linked" anywhere ends
            // the activity with an error.
            setResultAndFinish(null, -1);
        }
        //Error messages and end popup
        else if (html.contains("#Ping-Msg#E")) {

                // View lookups and animations must run on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Retrieve error panel
                        View errorPanel = findViewById(R.id.webview_error_panel);
                        //hide the webView
                        webView.animate().alpha(0.0f).setDuration(200).start();

                        //Find error code, starting at the 'E'
                        String errorCode = null;
                        String startTag = "<h1>#Ping-Msg#E";
                        if (html.contains(startTag)) {
                            // startTag is 15 characters long, so adding length minus one points at
                            // the 'E'; if the tag starts at index 100, beginIndex is 114 and the
                            // code is the four characters 114 to 117, such as "E042".
                            int beginIndex = html.indexOf(startTag) + startTag.length() - 1;
                            errorCode = html.substring(beginIndex, beginIndex + 4);
                        }

                        MessageUtility.inlineDebug("WEBVIEW", "ErrorCode:" + errorCode);

                        // When the lookup returns null or empty, the panel keeps the text already
                        // set in its layout.
                        String errorMessage = Functions.getPINGErrorDescription(WebViewActivity.this, errorCode);
                        if(!Functions.stringIsNullOrEmpty(errorMessage)){
                            TextView errorField = (TextView) errorPanel.findViewById(R.id.webview_load_error_txt);
                            errorField.setText(errorMessage);
                        }

                        //OnClick Action
                        Button btn = (Button) findViewById(R.id.webview_load_error_back_button);
                        // The panel's back button ends the activity with an error, the same as the
                        // hardware back key.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setResultAndFinish(null, -1);
                            }
                        });

                        //show error panel
                        errorPanel.animate().alpha(1.0f).setDuration(200).setStartDelay(200).start();
                    }
                });

        }
        //no known marker on the final page: report failure
        else {
            // A final page with none of the known markers is treated as a failed login.
            setResultAndFinish(null, -1);
        }
    }

    //Set result for activity and finish it
    //put saml string in result if success otherwise error string -> check saml string for null
    protected void setResultAndFinish(String result, int extra){
        //hide progress wheel
        showDialog = false;
        // Clearing showDialog first keeps later onPageStarted calls from showing the spinner
        // again.
        showProgressWheel(false);

        //set final result for Login
        Intent returnIntent = new Intent(WebViewActivity.this, Login.class);

        //if saml exists is a success otherwise is an error
        if(extra >= 0){
            // A non-negative extra means success and stores the result under "SAMLResponse";
            // negative values store it under "Error", which every error call here passes as null.
            returnIntent.putExtra("SAMLResponse", result);
        }else{
            returnIntent.putExtra("Error", result);
        }

        // The same result code is used for success and failure; the extras carry the outcome.
        setResult(RESULT_CANCELED, returnIntent);

        //leaving the activity
        finish();
        // Called after finish so the closing transition replaces the default one.
        overridePendingTransition(R.anim.ecodrive_activity_open_scale, R.anim.ecodrive_slide_out_bottom);
    }

    /**
     * Maps WebViewClient error constants to log lines with a readable label, and falls back to
     * "Default" for any other code; it changes no state and shows nothing to the user.
     */
    private void handleErrorCode(int errorCode){
        String errorPrefix = "WebViewClient error ";
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error Authentication", false, 6);
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error Authentication", false, 6);
                // User authentication failed on server
                break;
            case WebViewClient.ERROR_BAD_URL:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error Bad URL", false, 6);
                // Malformed URL
                break;
            case WebViewClient.ERROR_CONNECT:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error Connect", false, 6);
                // Server or proxy not reachable
                break;

            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error failed ssl handshake", false, 6);
                // Unable to verify a SSL connection. For example expired,
                // untrusted, domain-mismatch... certificates
                break;

            case WebViewClient.ERROR_HOST_LOOKUP:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error host lookup", false, 6);
                // Server or proxy hostname lookup failed
                break;
            case WebViewClient.ERROR_IO:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error IO", false, 6);
                // Failed to read from or write to the server
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error proxy authentication", false, 6);
                // User didn't authenticate successfully with the proxy
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error redirect loop", false, 6);
                // Too many redirects
                break;
            case WebViewClient.ERROR_TIMEOUT:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error timeout", false, 6);
                // Connection timed out
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error too many requests", false, 6);
                // Too many requests made
                break;
            case WebViewClient.ERROR_UNKNOWN:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Unknown error", false, 6);
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error unsupported auth scheme", false, 6);
                // Unsupported authentication scheme (not basic or digest)
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error unsupported scheme", false, 6);
                // Unsupported URI scheme
                break;
            case WebViewClient.ERROR_FILE:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error file", false, 6);
                // Generic file error
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Error file not found", false, 6);
                // File not found
                break;
            default:
                MessageUtility.inlineDebug("LOGIN", errorPrefix + errorCode + "  - Default", false, 6);
        }
    }

    //helper method to know if it is a viable page to extract SAML
    private boolean isUrlFinalPage(String url){
        // True when the URL contains both the configured samlPagePath and federationHostname +
        // "/idp", or the connect path together with "callback" or "id=", or federationHostname +
        // "/sp" on its own; these are plain substring tests, so the match may fall anywhere in the
        // URL, query included.
        if( (url.contains(Configuration.getInstance().getUrl("samlPagePath")) && url.contains(Configuration.getInstance().getUrl("federationHostname") + "/idp")) ||
                (url.contains("vendor.example/connect") && url.contains("callback")) ||
                (url.contains("vendor.example/connect") && url.contains("id=")) ||
                (url.contains(Configuration.getInstance().getUrl("federationHostname") + "/sp"))){
            return true;
        }
        return false;
    }

//endregion

    //region PROGRESS WHEEL

    private void showProgressWheel(final boolean show) {
        // Callers include WebView callbacks and processHTML, so the visibility change is always
        // posted to the UI thread; hiding uses GONE, so the panel takes up no space while it is
        // hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    //change final spinner visibility
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                }
            }


        });
    }

//endregion
}
