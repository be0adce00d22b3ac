/*
 * Sends the app's push-messaging requests to a remote service: subscribing, unsubscribing,
 * location updates, paged message lists, marking a message read and fetching message content. The
 * constructor takes the shared configuration map from KonySettings, and every endpoint URL is
 * built from its "url" entry. Each public method follows the same steps: build a URL and an
 * optional JSON body, wrap a ServiceCallback in a RestRequestThread, set headers and body, then
 * call executeAsync. Results reach the caller only through the callback. A successful subscribe
 * stores the returned id through KonyUtil.storeKSID, and the unsubscribe, location, fetch-all and
 * content calls read it back first, failing at once when it is absent. A successful unsubscribe
 * removes that stored id.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.callback.MessageContentCallback;
import com.wellato.sdk.callback.MessagingCallback;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.common.MessagingServiceException;
import com.wellato.sdk.services.messaging.MessagingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the messaging service's subscription, location and message endpoints. Every request
 * runs through RestRequestThread asynchronously, and results reach the caller only through the
 * callback passed to each method.
 */
class MessagingServiceImpl implements MessagingService {

    /**
     * Log tag for the debug lines written by the body-building helpers below.
     */
    private static String TAG = "MessagingServiceImpl";
    /**
     * These three fields hold the values from the most recent registerInBackgroundWithAuthToken
     * call. Each call overwrites them, and only that call's request body reads them.
     */
    private String mDeviceToken;
    private String mUserFriendlyId;
    private String mDeviceId;
    /**
     * The constructor replaces this empty map with the KonySettings.kmsConfiguration object
     * itself, so both share one map. Its "url" and "appId" entries are read here.
     */
    Map<String, String> mKmsConfig = new HashMap<String, String>();
    /**
     * Base URL that every endpoint path is appended to, e.g. base + "/subscribers" or base +
     * "/messages/fetch".
     */
    private String mkmsbaseURL = null;

    /**
     * Without a loaded configuration the constructor throws, carrying
     * KonySettings.currentException. So any instance that exists has a config map assigned.
     */
    public MessagingServiceImpl() throws KonyException {
        if (KonySettings.kmsConfiguration == null) {
            throw new KonyException(KonySettings.currentException);
        } else {
            this.mKmsConfig = KonySettings.kmsConfiguration;
            this.mkmsbaseURL = this.mKmsConfig.get("url");
        }
    }


    @Override
    public void registerInBackground(String deviceToken, String userFriendlyId, String deviceId, final MessagingCallback callback) {
        // Passing a null token means the subscription body leaves out the "authToken" key.
        MessagingServiceImpl.this.registerInBackgroundWithAuthToken(deviceToken, userFriendlyId, deviceId, null, callback);

    }

    @Override
    public void registerInBackgroundWithAuthToken(String deviceToken, String userFriendlyId, final String deviceId, String authToken, final MessagingCallback callback) {

        this.mDeviceToken = deviceToken;
        this.mUserFriendlyId = userFriendlyId;
        this.mDeviceId = deviceId;
        // POST to base + "/subscribers" with the body wrapped in a subscriptionService/subscribe
        // envelope.
        String urlString = mkmsbaseURL + "/subscribers";
        Object parameters = subscriptionParamsWithAuthToken(mDeviceToken, mDeviceId, mUserFriendlyId, authToken);
        RestRequestThread mRestClient;
        try {

            // The RestRequestThread constructor can throw KonyException. The catch below reports
            // that to the caller.
            mRestClient = new RestRequestThread(urlString, "POST", "application/json", new ServiceCallback() {


                @Override
                public void onSuccess(JSONObject successresponse) {

                    try {
                        // The subscription id is read from the response's "id" and persisted for
                        // later calls. If parsing or storing throws, the exception is only logged,
                        // and the caller's onSuccess still runs with the raw response.
                        String subscriptionId = parseKSID(successresponse);
                        KonyUtil.storeKSID(subscriptionId);
                    } catch (Exception e) {
                        KonyLogger.printStackTrace(e);
                    }
                    if (callback != null) {
                        callback.onSuccess(successresponse);
                    }

                }

                @Override
                public void onFailure(JSONObject errorResponse, int statuscode) {

                    // When the error body has no "message" string, the JSONException is
                    // logged and the callback gets a failure carrying its message.
                    try {
                        // The server's "message" string becomes the text of the
                        // MessagingServiceException passed to the caller. The HTTP status code is
                        // not passed on.
                        String errmsg = errorResponse.getString("message");
                        MessagingServiceException exception = new MessagingServiceException(errmsg);
                        if (callback != null) {
                            callback.onFailure(exception);
                        }

                    } catch (JSONException e) {
                        KonyLogger.printStackTrace(e);
                        if (callback != null) {
                            callback.onFailure(new MessagingServiceException(e.getMessage()));
                        }
                    }

                }
            });
            // Every request in this class makes this same header call before executeAsync.
            mRestClient.setHeaders(1, null);
            // The body must be set before executeAsync so the queued request carries it.
            mRestClient.setBodyParameters(parameters);
            mRestClient.executeAsync();
        } catch (KonyException e) {
            KonyLogger.printStackTrace(e);
            // A construction failure is reported synchronously on the calling thread, before any
            // network work starts.
            callback.onFailure(new MessagingServiceException(e.getMessage()));
        }

    }

    @Override
    public void unregisterInBackground(final MessagingCallback callback) {
        // A null stored id means there is no subscription to remove. The caller gets an immediate
        // failure and no request is sent.
        String subscriptionId = KonyUtil.getKSID();
        if (subscriptionId == null) {
            MessagingServiceException exception = new MessagingServiceException("You Dont have a valid subscription.");
            callback.onFailure(exception);
        } else {
            // The stored id goes into the path, e.g. base + "/subscribers/" + id. The request is
            // sent as DELETE with no body.
            String urlString = mkmsbaseURL + "/subscribers" + "/" + subscriptionId;
            RestRequestThread mRestClient;
            try {
                mRestClient = new RestRequestThread(urlString, "DELETE", "application/json", new ServiceCallback() {

                    @Override
                    public void onSuccess(JSONObject successresponse) {

                        // The stored id is cleared only on success. After a failed unsubscribe the
                        // id stays, and id-dependent calls keep working.
                        KonyUtil.removeKSID();
                        if (callback != null) {
                            callback.onSuccess(successresponse);
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(JSONObject errorResponse, int statuscode) {

                        try {
                            // Failure mapping is the same as in registration: the "message" text
                            // is used, or a JSONException message if it is missing.
                            String errmsg = errorResponse.getString("message");
                            MessagingServiceException exception = new MessagingServiceException(errmsg);
                            if (callback != null) {
                                callback.onFailure(exception);
                            }

                        } catch (JSONException e) {
                            KonyLogger.printStackTrace(e);
                            if (callback != null) {
                                callback.onFailure(new MessagingServiceException(e.getMessage()));
                            }
                        }

                    }
                });
                mRestClient.setHeaders(1, null);
                mRestClient.executeAsync();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
                callback.onFailure(new MessagingServiceException(e.getMessage()));
            }
        }
    }

    @Override
    public void unregisterInBackgroundwithAuthToken(String authToken, final MessagingCallback callback) {
        // Same guard as unregisterInBackground, but this version sends no request at all when
        // there is no stored id.
        String subscriptionId = KonyUtil.getKSID();
        if (subscriptionId == null) {
            MessagingServiceException exception = new MessagingServiceException("You Dont have a valid subscription.");
            callback.onFailure(exception);
        } else {
            // Unlike the plain unregister, this is a POST to "/subscribers" with a
            // subscriptionService/unsubscribe envelope. The id travels in the body, not in the
            // path.
            String urlString = mkmsbaseURL + "/subscribers";
            Object parameters = unsubscriptionParamsWithAuthToken(subscriptionId, authToken);
            RestRequestThread mRestClient;
            try {
                mRestClient = new RestRequestThread(urlString, "POST", "application/json", new ServiceCallback() {

                    @Override
                    public void onSuccess(JSONObject successresponse) {

                        // As with the DELETE variant, the local id is cleared only after the
                        // server confirms.
                        KonyUtil.removeKSID();
                        if (callback != null) {
                            callback.onSuccess(successresponse);
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(JSONObject errorResponse, int statuscode) {

                        try {
                            String errmsg = errorResponse.getString("message");
                            MessagingServiceException exception = new MessagingServiceException(errmsg);
                            if (callback != null) {
                                callback.onFailure(exception);
                            }

                        } catch (JSONException e) {
                            KonyLogger.printStackTrace(e);
                            if (callback != null) {
                                callback.onFailure(new MessagingServiceException(e.getMessage()));
                            }
                        }

                    }
                });
                mRestClient.setHeaders(1, null);
                mRestClient.setBodyParameters(parameters);
                mRestClient.executeAsync();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
                callback.onFailure(new MessagingServiceException(e.getMessage()));
            }
        }
    }

    @Override
    public void updateGeoLocationInBackground(double latitude, double longitude, String locationName, MessagingCallback callback) {

        // Both public location methods share one implementation. This one passes a null token, so
        // the body has no "authToken".
        _updateGeoLocationwithAuthToken(latitude, longitude, locationName, null, callback);

    }

    @Override
    public void updateGeoLocationInBackgroundwithAuthToken(double latitude, double longitude, String locationName, String authToken, MessagingCallback callback) {

        _updateGeoLocationwithAuthToken(latitude, longitude, locationName, authToken, callback);
    }

    private void _updateGeoLocationwithAuthToken(double latitude, double longitude, String locationName, String authToken, final MessagingCallback callback) {
        // Location updates are tied to the subscription id. Without one, the caller's onFailure is
        // called, if a callback was given, and nothing is sent.
        final String subscriptionId = KonyUtil.getKSID();
        if (subscriptionId == null) {
            MessagingServiceException exception = new MessagingServiceException("Please subscribe to Update Geolocation");
            if (callback != null) {
                callback.onFailure(exception);
            }
        } else {
            // POST to base + "/location". This body is a flat object, not wrapped in a
            // subscriptionService envelope.
            String urlString = mkmsbaseURL + "/location";
            Object parameters = locationParamswithAuthToken(subscriptionId, latitude, longitude, locationName, authToken);
            RestRequestThread mRestClient;
            try {
                mRestClient = new RestRequestThread(urlString, "POST", "application/json", new ServiceCallback() {

                    @Override
                    public void onSuccess(JSONObject successresponse) {

                        if (callback != null) {
                            callback.onSuccess(successresponse);
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(JSONObject errorResponse, int statuscode) {

                        try {
                            String errmsg = errorResponse.getString("message");
                            MessagingServiceException exception = new MessagingServiceException(errmsg);
                            if (callback != null) {
                                callback.onFailure(exception);
                            }

                        } catch (JSONException e) {
                            KonyLogger.printStackTrace(e);
                            if (callback != null) {
                                callback.onFailure(new MessagingServiceException(e.getMessage()));
                            }
                        }

                    }
                });
                mRestClient.setHeaders(1, null);
                mRestClient.setBodyParameters(parameters);
                mRestClient.executeAsync();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
                callback.onFailure(new MessagingServiceException(e.getMessage()));
            }
        }
    }

    @Override
    public void fetchAllMessagesInBackground(int startIndex, int pageSize, final MessageContentCallback callback) {

        // The path is built before the guard, but it is used only when a subscription id exists.
        String urlString = mkmsbaseURL + "/messages/fetch";
        final String subscriptionId = KonyUtil.getKSID();
        if (subscriptionId == null) {
            MessagingServiceException exception = new MessagingServiceException("Please subscribe to fetch messages");
            if (callback != null) {
                callback.onFailure(exception);
            }
        } else {
            // The paging values pass through unchanged. For example, startIndex 0 and pageSize 20
            // become "startElement":0 and "elementsPerPage":20.
            Object parameters = messageParams(subscriptionId, startIndex, pageSize);
            RestRequestThread mRestClient;
            try {
                mRestClient = new RestRequestThread(urlString, "POST", "application/json", new ServiceCallback() {

                    @Override
                    public void onSuccess(JSONObject successresponse) {

                        // An exception thrown by the caller's onSuccess is caught and logged here,
                        // so it does not escape into the request thread.
                        try {
                            if (callback != null) {
                                callback.onSuccess(successresponse);
                            }
                        } catch (Exception e) {
                            KonyLogger.printStackTrace(e);
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(JSONObject errorResponse, int statuscode) {

                        try {
                            String errmsg = errorResponse.getString("message");
                            MessagingServiceException exception = new MessagingServiceException(errmsg);
                            if (callback != null) {
                                callback.onFailure(exception);
                            }

                        } catch (JSONException e) {
                            KonyLogger.printStackTrace(e);
                            if (callback != null) {
                                callback.onFailure(new MessagingServiceException(e.getMessage()));
                            }
                        }

                    }
                });
                mRestClient.setHeaders(1, null);
                mRestClient.setBodyParameters(parameters);
                mRestClient.executeAsync();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
                callback.onFailure(new MessagingServiceException(e.getMessage()));
            }
        }
    }

    @Override
    public void markMessageReadInBackground(String messageId, final MessagingCallback callback) {
        // This call needs no stored subscription id. The message id is appended to the path as
        // given, e.g. base + "/messages/open/" + messageId, and the request is a GET with no body.
        String urlString = mkmsbaseURL + "/messages/open" + "/" + messageId;
        RestRequestThread mRestClient;
        try {
            mRestClient = new RestRequestThread(urlString, "GET", "application/json", new ServiceCallback() {

                @Override
                public void onSuccess(JSONObject successresponse) {

                    if (callback != null) {
                        callback.onSuccess(successresponse);
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onFailure(JSONObject errorResponse, int statuscode) {

                    try {
                        String errmsg = errorResponse.getString("message");
                        MessagingServiceException exception = new MessagingServiceException(errmsg);
                        if (callback != null) {
                            callback.onFailure(exception);
                        }

                    } catch (JSONException e) {
                        KonyLogger.printStackTrace(e);
                        if (callback != null) {
                            callback.onFailure(new MessagingServiceException(e.getMessage()));
                        }
                    }

                }
            });
            mRestClient.setHeaders(1, null);
            mRestClient.executeAsync();
        } catch (KonyException e) {
            KonyLogger.printStackTrace(e);
            callback.onFailure(new MessagingServiceException(e.getMessage()));
        }

    }

    @Override
    public void fetchMessageContentInBackground(String messageId, final MessageContentCallback callback) {
        // A subscription id is required here even though it does not appear in the request URL.
        final String subscriptionId = KonyUtil.getKSID();
        if (subscriptionId == null) {
            MessagingServiceException exception = new MessagingServiceException("Please subscribe to fetch messages");
            if (callback != null) {
                callback.onFailure(exception);
            }
        } else {
            // GET base + "/messages/content/" + messageId, with no body set.
            String urlString = mkmsbaseURL + "/messages/content" + "/" + messageId;
            RestRequestThread mRestClient;
            try {
                mRestClient = new RestRequestThread(urlString, "GET", "application/json", new ServiceCallback() {

                    @Override
                    public void onSuccess(JSONObject successresponse) {

                        // As in fetchAllMessagesInBackground, exceptions from the caller's success
                        // handler are logged and not rethrown.
                        try {
                            if (callback != null) {
                                callback.onSuccess(successresponse);
                            }
                        } catch (Exception e) {
                            KonyLogger.printStackTrace(e);
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(JSONObject errorResponse, int statuscode) {

                        try {
                            String errmsg = errorResponse.getString("message");
                            MessagingServiceException exception = new MessagingServiceException(errmsg);
                            if (callback != null) {
                                callback.onFailure(exception);
                            }

                        } catch (JSONException e) {
                            KonyLogger.printStackTrace(e);
                            if (callback != null) {
                                callback.onFailure(new MessagingServiceException(e.getMessage()));
                            }
                        }

                    }
                });
                mRestClient.setHeaders(1, null);
                mRestClient.executeAsync();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
                callback.onFailure(new MessagingServiceException(e.getMessage()));
            }
        }
    }

    /**
     * Builds {"subscriptionService":{"subscribe":{sid, appId, ufid, osType, deviceId,
     * authToken?}}}. The deviceToken goes under "sid" and appId comes from the config map. Each
     * key is added once, so accumulate acts like put here.
     */
    private Object subscriptionParamsWithAuthToken(String deviceToken, String deviceId, String ufID, String authToken) {
        JSONObject subsription = new JSONObject();
        JSONObject subscriptionParams = null;
        try {
            subsription.accumulate("sid", deviceToken);
            subsription.accumulate("appId", mKmsConfig.get("appId"));
            subsription.accumulate("ufid", ufID);
            subsription.accumulate("osType", "androidgcm");
            subsription.accumulate("deviceId", deviceId);
            if (authToken != null) {
                subsription.accumulate("authToken", authToken);
            }
            // The outer object is created only after every field is added. An exception while
            // adding a field leaves the return value null, and that null is then passed to
            // setBodyParameters.
            subscriptionParams = new JSONObject();
            subscriptionParams.put("subscriptionService", new JSONObject().put("subscribe", subsription));
            // The token is masked before logging, so the debug log never shows its value.
            KonyLogger.d(TAG, "Subsctiption Params" + maskAuthToken(subscriptionParams.toString(), authToken));
        } catch (Exception e) {
            KonyLogger.d(TAG, "In subscriptionParams" + e.getMessage());
        }
        return subscriptionParams;


    }

    /**
     * Builds {"subscriptionService":{"unsubscribe":{"ksid":id, "authToken"?}}}. As in the
     * subscribe builder, an exception before the outer object is created makes this return null.
     */
    private Object unsubscriptionParamsWithAuthToken(String subscriptionID, String authToken) {
        JSONObject subsription = new JSONObject();
        JSONObject subscriptionParams = null;
        try {
            subsription.accumulate("ksid", subscriptionID);
            if (authToken != null) {
                subsription.accumulate("authToken", authToken);
            }
            subscriptionParams = new JSONObject();
            subscriptionParams.put("subscriptionService", new JSONObject().put("unsubscribe", subsription));
            KonyLogger.d(TAG, "Unsubsctiption Params" + maskAuthToken(subscriptionParams.toString(), authToken));
        } catch (Exception e) {
            KonyLogger.d(TAG, "In unsubscriptionParams" + e.getMessage());
        }
        return subscriptionParams;
    }

    private Object locationParamswithAuthToken(String subscriptionID, double lat, double longt, String locName, String authToken) {
        // Thin pass-through, so the location body is built in one place.
        return _locationParams(subscriptionID, lat, longt, locName, authToken);
    }

    /**
     * Unlike the subscription builders, this always returns the object. If org.json rejects a
     * value, such as a non-finite latitude, the exception is logged and the object is returned
     * with only the keys added before the failure.
     */
    private Object _locationParams(String subscriptionID, double lat, double longt, String locName, String authToken) {
        final JSONObject location = new JSONObject();
        try {
            location.accumulate("ksid", subscriptionID);
            location.accumulate("latitude", lat);
            location.accumulate("longitude", longt);
            location.accumulate("locname", locName);
            if (authToken != null) {
                location.accumulate("authToken", authToken);
            }
            // The logged copy masks the token, but the returned object still holds the real value
            // for the request.
            KonyLogger.d(TAG, "location Params" + maskAuthToken(location.toString(), authToken));
        } catch (Exception e) {
            KonyLogger.d(TAG, "In locationParams" + e.getMessage());
        }
        return location;
    }

    // Hides the auth token value in a request body before it is logged
    private static String maskAuthToken(String params, String authToken) {
        // With no token there is nothing to hide, so the text is returned unchanged.
        if (authToken == null) {
            return params;
        }
        // JSONObject.quote gives the token exactly as it appears in the serialized body, with
        // quotes and escapes. For example, token abc matches "abc" and is replaced by "***". Only
        // occurrences as a whole quoted value are masked.
        return params.replace(JSONObject.quote(authToken), "\"***\"");
    }

    /**
     * Builds the flat paging body {"ksid", "startElement", "elementsPerPage"}. It holds no token,
     * so it is logged unmasked.
     */
    private Object messageParams(String subscriptionID, int startIndex, int pageSize) {
        final JSONObject message = new JSONObject();
        try {
            message.accumulate("ksid", subscriptionID);
            message.accumulate("startElement", startIndex);
            message.accumulate("elementsPerPage", pageSize);
            KonyLogger.d(TAG, "messageParams " + message.toString());
        } catch (Exception e) {
            KonyLogger.d(TAG, "In messageParams" + e.getMessage());
        }
        return message;
    }

    /**
     * A null response is rejected with IllegalArgumentException, which the register success
     * handler catches and logs. A missing "id" is logged and yields null.
     */
    private String parseKSID(JSONObject json) {

        String subscriptionId = null;
        if (json == null) {
            throw new IllegalArgumentException("json can not be null");
        } else {
            try {
                subscriptionId = json.getString("id");

            } catch (JSONException e) {
                KonyLogger.printStackTrace(e);
                KonyLogger.d(TAG, "While parsing the Ksid :" + e.getMessage());
            }

        }

        // The value returned here is what registration passes to KonyUtil.storeKSID, so a failed
        // parse hands it null.
        return subscriptionId;
    }


}
