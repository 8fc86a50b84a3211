/*
 * Common abstract base, with no members, for the entries of the media search results list.
 */
package com.torlelor.uconnectmobile.mediasearch;

public abstract class SearchEntry
{

}
