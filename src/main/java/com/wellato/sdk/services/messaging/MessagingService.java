/*
 * Declares the messaging service calls: registering and unregistering the device, updating its
 * location, and listing, reading and marking messages. Each call runs in the background and
 * answers through a callback. Registration, unregistration and location updates come in pairs, and
 * one of each pair takes an explicit auth token. Message listing and content go to a
 * MessageContentCallback, and the other calls go to a MessagingCallback.
 */
package com.wellato.sdk.services.messaging;

import com.wellato.sdk.callback.MessageContentCallback;
import com.wellato.sdk.callback.MessagingCallback;

/**
 * Subscription, location and message calls of the messaging service.
 */
public interface MessagingService {

    void registerInBackground(String deviceToken, String userFriendlyId, String deviceId, MessagingCallback callback);

    void registerInBackgroundWithAuthToken(String deviceToken, String userFriendlyId, String deviceId, String authToken, MessagingCallback callback);

    void unregisterInBackground(MessagingCallback callback);

    void unregisterInBackgroundwithAuthToken(String authToken, MessagingCallback callback);

    void updateGeoLocationInBackground(double latitude, double longitude, String locationName, MessagingCallback callback);

    void updateGeoLocationInBackgroundwithAuthToken(double latitude, double longitude, String locationName, String authToken, MessagingCallback callback);

    void fetchAllMessagesInBackground(int startIndex, int pageSize, MessageContentCallback callback);

    void markMessageReadInBackground(String messageId, MessagingCallback callback);

    void fetchMessageContentInBackground(String messageId, MessageContentCallback callback);
}
