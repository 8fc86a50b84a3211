/*
 * Holds one shared twitter4j client set up with the consumer key and secret from
 * EcodriveKeysHelper. getRequestToken asks Twitter once for an OAuth request token bound to the
 * configured callback URL and keeps it. authorize swaps the client for one bound to the user's
 * access token. reset replaces the shared instance with a new, unauthorized one.
 */
package com.selledor.ecodrive.util;

import android.content.Context;

import com.selledor.ecodrive.utils.EcodriveKeysHelper;
import com.selledor.ecodrive.utils.MessageUtility;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 *  Twitter4j
 */
public final class TwitterUtil{

    /**
     * Replaced by reset; code still holding the old object keeps its token and client.
     */
    private static TwitterUtil instance;
    private Twitter twitter;
    /**
     * Stays null until a request succeeds; getRequestToken fills it.
     */
    private RequestToken requestToken = null;
    private TwitterFactory twitterFactory = null;

    /**
     * Classe unica di accesso a twitter.
     * Costruttore con la configurazione per evitare di
     * ripetere tali operazioni in ogni punto
     */
    public TwitterUtil(Context context) {

        // The constructor is public, so calling new directly makes a separate client that
        // getInstance does not share.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(EcodriveKeysHelper.getInstance(context).getSocialParameter("twitterAppConsumerKey"));
        builder.setOAuthConsumerSecret(EcodriveKeysHelper.getInstance(context).getSocialParameter("twitterAppSecretKey"));
        Configuration configuration = builder.build();
        twitterFactory = new TwitterFactory(configuration);
        // Has no access token until authorize is called.
        twitter = twitterFactory.getInstance();

    }

    public static TwitterUtil getInstance(Context context){
        if(instance == null){
            instance =  new TwitterUtil(context);
        }

        return instance;
    }

    public RequestToken getRequestToken(Context context) {
        if (requestToken == null) {
            try {
                // Uses a new client from the factory, not the twitter field, so the request
                // carries no user access token.
                requestToken = twitterFactory.getInstance().getOAuthRequestToken(EcodriveKeysHelper.getInstance(context).getSocialParameter("twitterCallbackUrl"));
            } catch (TwitterException e) {
                // On failure the token stays null and null is returned, so the next call tries
                // again.
                MessageUtility.printStackTrace(e);
            }
        }
        return requestToken;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public TwitterFactory getTwitterFactory() {
        return twitterFactory;
    }

    /** Metodo che resetta i dati dell'untente corrente,
     * richiede il passaggio del context
     * */
    public void reset(Context context){
        // Changes only the static instance; this object keeps its fields, so callers must call
        // getInstance again to get the new state.
        instance = new TwitterUtil(context);
    }

    public void authorize(AccessToken accessToken) {
        // Swaps in a client authorized with accessToken. The factory itself is unchanged.
        twitter = twitterFactory.getInstance(accessToken);
    }
}
