/*
 * Holds the result of one HTTP exchange: status code, reason phrase, response headers and body
 * text, plus an optional HttpClient. Request and SyncRequest build it, using status 0 and an empty
 * header array on failure.
 */
package com.selledor.ecodrive.httpLib;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class CustomResponse{

    private int statusCode;
    private String body;
    private String statusLine;
    private Header[] headers;
    private HttpClient client;

    public CustomResponse(int statusCode, String statusLine, Header[] headers, String body){
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.statusLine = statusLine;
    }

    public String getBody() {
        return body;
    }

    public HttpClient getClient(){
        return this.client;
    }

    /**
     * Matching uses equals, so it is case-sensitive: asking for content-type won't find
     * Content-Type. Returns an empty list when nothing matches.
     */
    public ArrayList<Header> getHeaders(String headerField){
        ArrayList<Header> headerList = new ArrayList<Header>();

        for (Header header: headers) {
            if (header.getName().equals(headerField)){
                headerList.add(header);
            }
        }

        return headerList;
    }

    /**
     * Returns the stored array itself, so changes to it show up in this response.
     */
    public Header[] getHeadersArray(){
        return this.headers;
    }

    public ArrayList<Header> getHeadersArrayList(){

        ArrayList<Header> headerList = new ArrayList<Header>();

        for (Header header: headers) {
            headerList.add(header);
        }

        return headerList;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public boolean isBodyNull(){
        return (this.body == null) ? true : false;
    }

    /**
     * True whenever there are no headers, which covers every failure response built by Request and
     * SyncRequest, since both pass an empty array.
     */
    public boolean isHeaderFieldNull(){
        return (this.headers.length == 0) ? true : false;
    }

    public void setClient(HttpClient client) {
        this.client = client;
    }
}
