package com.wellato.sdk.client;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.reporting.ReportingService;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class is used for sending the analytics reports about application use to
 * the server.
 *
 */
class ReportingServiceImpl implements MetricsService, ReportingService {

    private static String TAG = "ReportingServiceImpl";
    private static boolean flusheventsFlag = true;
    private static boolean forceFlushFlag = false;
    private int eventBufferAutoFlushCount = 15;
    private int eventBufferMaxCount = 1000;
    private String confType = "BUFFER";
    private String flowTag = "";
    ApplicationStatus.Listener myListener;

    public ReportingServiceImpl() throws KonyException {
        myListener = new ApplicationStatus.Listener() {
            @Override
            public void onBecameForeground() {
                KonyLogger.d(TAG, "inForeground");
                captureSessionInfo(false);
            }

            @Override
            public void onBecameBackground() {
                KonyLogger.d(TAG, "inbackground");
                MetricsUtility.captureBackgroundTime();
            }
        };

        if(KonySettings.reportConfiguration == null){
            if(KonySettings.currentException == null) {
                throw new KonyException("Call Init First");
            }else{
                throw new KonyException(KonySettings.currentException);
            }
        }

    }
    private final String KEY_EVENT_TYPE = "evttype";
    private final String KEY_EVENT_SUB_TYPE = "evtSubType";
    private final String KEY_FORM_ID = "formID";
    private final String KEY_WIDGET_ID = "widgetID";
    private final String KEY_FLOW_TAG = "flowTag";

    private final String KEY_SESSION_TAG = "SID";
    private final String KEY_TIMESTAMP_TAG = "ts";
    private final String KEY_METADATA= "metaData";

    public void captureSessionInfo(boolean newLaunch) {
        boolean isNewSession = true;
        if (newLaunch) {
            // The listener is registered only when no listeners exist yet, so that repeated
            // launches do not add duplicate foreground callbacks.
            if (KonyClient.applicationStatus != null && KonyClient.applicationStatus.listeners.size() == 0) {
                KonyClient.applicationStatus.addListener(myListener);
            }
            // The last access is cleared on a new launch, and a launch then always counts as a new
            // session.
            MetricsUtility.clearLastAccess();
        }
        if (KonyClient.getStorageManager().getItem("konyLastAccessTime") != null) {
            Date nowDate = new Date();
            Long lastAccessTime = (Long) KonyClient.getStorageManager().getItem("konyLastAccessTime");
            //An access within 30 mins of the last one continues the current session
            if (!((nowDate.getTime() - lastAccessTime) < 30 * 60 * 1000) || newLaunch) {
                KonyClient.getStorageManager().removeItem("konyLastAccessTime");
            } else {
                isNewSession=false;
            }
        }
        if (isNewSession) {
            try {
                postSessionInfoInBackground();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
            }


        }

    }


    /**
     * Function to post session to the server
     *
     */

    private void postSessionInfoInBackground() throws KonyException {
            String sessionURL = KonySettings.reportConfiguration.get("sessionurl");

        RestRequestThread mRestClient = new RestRequestThread(sessionURL,"POST","application/x-www-form-urlencoded",new ServiceCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                KonyLogger.d("TAG",""+json);
                // Offline session data and the offline counter are reset only after a successful
                // post.
                KonyClient.getStorageManager().removeItem("konyOfflineAccessData");
                KonyClient.getStorageManager().removeItem("konyOfflineSessionsCount");
                //Check if any event data is Present in CMS aand If present Flush
                if (SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents")>0){
                    try {

                        flushEventsInBackground();
                    } catch (KonyException e) {
                        KonyLogger.printStackTrace(e);
                    }

                }
            }
            @Override
            public void onFailure (JSONObject json,int errorCode){
                KonyLogger.d("TAG",""+json);
                // count stays 0 on the first failure, so the limit check only counts from the
                // second stored value onward. The stored counter keeps rising past 50, and nothing
                // but a log entry marks the limit.
                int count = 0;
                int offlineCount;
                if (KonyClient.getStorageManager().getItem("konyOfflineSessionsCount") != null) {
                    Integer offlineCountObject = (Integer) KonyClient.getStorageManager().getItem("konyOfflineSessionsCount");
                    count = offlineCountObject+1;
                    offlineCount = count;
                } else {
                    offlineCount = 1;
                }

                KonyClient.getStorageManager().storeItem("konyOfflineSessionsCount",offlineCount);
                if(count >= 50) {
                    KonyLogger.d(TAG, "Maximum Offline Sessions Exceeded");
            }


            }
        });
        mRestClient.setHeaders(1, null);
        mRestClient.setBodyParameters(addSessionParams(1));
        mRestClient.executeAsync();
    }

    /**
     * called by a third party to send a custom metrics report to the server
     *
     * @param groupId
     *            ---unique identification of the report
     * @param reportData
     *            ---Data that is to be uploaded to the server.
     */
    @Override
    public void sendCustomMetrics(String groupId, Object reportData) {
        if(groupId == null || reportData == null){
            KonyLogger.d(TAG,"Invalid Parameters to Kony.metric.sendCustomMetrics");
        }else if(!((reportData instanceof JSONArray)||(reportData instanceof JSONObject)||(reportData instanceof Vector)||(reportData instanceof Hashtable))){
            KonyLogger.d(TAG,"Invalid Parameters to Kony.metric.sendCustomMetrics");
        }else if(groupId.length() > 250){
            KonyLogger.d(TAG,"groupId exceed the limit of 250 chars");
        }else {
            // The group ID and data are staged in MetricsUtility before the post, so the request
            // body built later can read them.
            MetricsUtility.setGroupId(groupId);
            MetricsUtility.setMetrics(reportData);
            try {
                postCustomReportInBackground();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
            }
        }
    }


    private void postCustomReportInBackground() throws KonyException {

        String reportingURL = KonySettings.reportConfiguration.get("customurl");
        RestRequestThread mRestClient = new RestRequestThread(reportingURL,"POST","application/x-www-form-urlencoded",new ServiceCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                KonyLogger.d("TAG",""+json);
                // Stored custom report data is removed only after the server confirms receipt.
                KonyClient.getStorageManager().removeItem("konyCustomReportData");
            }
            @Override
            public void onFailure (JSONObject json,int errorCode){
                KonyLogger.d("TAG",""+json);
            }
        });
        mRestClient.setHeaders(1, null);
        mRestClient.setBodyParameters(addSessionParams(2));
        mRestClient.executeAsync();

    }



    protected void removeUserId(){
        if(KonyClient.getStorageManager().getItem("konyUserID") != null) {
            KonyClient.getStorageManager().removeItem("konyUserID");
        }
    }
    /**
     * Stores the user id to be sent with the reports
     *
     * @param userId
     *
     */
    @Override
    public void setUserId(String userId) {
        if(userId == null){
            KonyLogger.d(TAG,"Invalid Parameters to setUserId()");
        }else if(userId.length()>100){
            KonyLogger.d(TAG,"userId exceed the limit of 100 chars");
        } else{
            KonyClient.getStorageManager().storeItem("konyUserID", userId);
        }
    }

    /**
     * returns the required params for POST ( Session/CustomReport)
     *
     * @return Hashtable
     */
    private Hashtable addSessionParams(int type) {
        Hashtable nameValuePairList = new Hashtable();
        nameValuePairList.put("konyreportingparams", MetricsUtility.getDeviceInfo(type).toString());
        return nameValuePairList;
    }

    /**
     * Called by a third party to configure the event buffer. It returns no value
     * @param confType  EventConfigType: value should be either INSTANT or BUFFER
     * @param eventBufferAutoFlushCount  int: the number of events allowed in the in-memory buffer before flushing events to persistent store
     * @param eventBufferMaxCount   int: maximum number of events in the data store before new events are dropped
     * @throws KonyException
     *
     */

    @Override
    @Deprecated
    public void setEventConfig(ReportingService.EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {

        // confType is only checked for null and logged. Only the two counts are applied.
        if (confType == null) {
            throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }

        KonyLogger.d(TAG, "setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        setEventConfig(eventBufferAutoFlushCount,eventBufferMaxCount);
    }

    /**
     * Called by a third party to configure the event buffer. It returns no value
     * @param confType  EventConfigType: value should be either INSTANT or BUFFER
     * @param eventBufferAutoFlushCount  int: the number of events allowed in the in-memory buffer before flushing events to persistent store
     * @param eventBufferMaxCount   int: maximum number of events in the data store before new events are dropped
     * @throws KonyException
     *
     */
    @Override
    public void setEventConfig(MetricsService.EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {

        // confType is only checked for null and logged. Only the two counts are applied.
        if (confType == null) {
            throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }

        KonyLogger.d(TAG, "setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        setEventConfig(eventBufferAutoFlushCount,eventBufferMaxCount);
    }

    /**
     * Called by a third party to set batch size for flushing events
     * @param batchSize  int: number of events to be sent in a batch to the server
     *
     */
    @Override
    public void setBatchSize(int batchSize) throws KonyException{

        // batchSize must be in 1..eventBufferMaxCount. With the default max of 1000, 1000 is
        // accepted and 1001 is rejected.
        if (batchSize <= 0 || batchSize > eventBufferMaxCount) {
            throw new KonyException("Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount", "KNY2005E");
        }
        BatchEventManager.batchSize = batchSize;
        KonyLogger.d("Batch size set to: "+BatchEventManager.batchSize);
    }

    public void setEventConfig(int eventBufferAutoFlushCount,int eventBufferMaxCount)throws  KonyException{
        KonyLogger.d(TAG, "setEventConfig(eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        if (eventBufferAutoFlushCount <= 0) {
            throw new KonyException("Value of eventBufferAutoFlushCount can not be less than  or equals to zero", "KNY2005E");
        }

        if (eventBufferMaxCount <= 0) {
            throw new KonyException("Value of eventBufferMaxCount value can not be less than or equals to zero", "KNY2005E");
        }

        // An auto-flush count above the max could never trigger, because events are rejected
        // before the buffer reaches it.
        if(eventBufferAutoFlushCount > eventBufferMaxCount){
            throw new KonyException("Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value", "KNY2005E");
        }

        this.eventBufferAutoFlushCount = eventBufferAutoFlushCount;
        this.eventBufferMaxCount = eventBufferMaxCount;
    }
    /**
     * Called by a third party to assign a flow tag that can be used to group the subsequently reported events. Typically, this is an identifier for a flow that involves a group of forms and circumstances, such as the login workflow or the funds transfer workflow. Once a flow tag is set for the reported event, all the future events will contain the same flow tag until the flow tag is changed or removed. It returns nothing.
     * @param flowTag String: The flow tag that should be assigned to subsequent events
     *
     */

    @Override
    @Deprecated
    public void setEventFlowTag(String flowTag) throws KonyException {
        setFlowTag(flowTag);
    }

    /**
     * Called by a third party to assign a flow tag that can be used to group the subsequently reported events. Typically, this is an identifier for a flow that involves a group of forms and circumstances, such as the login workflow or the funds transfer workflow. Once a flow tag is set for the reported event, all the future events will contain the same flow tag until the flow tag is changed or removed. It returns nothing.
     * @param flowTag String: The flow tag that should be assigned to subsequent events
     *
     */
    @Override
    public void setFlowTag(String flowTag) throws KonyException {
        KonyLogger.d(TAG, "setEventFlowTag(flowTag: " + flowTag + ") called");
        if(flowTag!=null) {
            // null passes the check and is stored as the persistent tag, unlike clearFlowTag,
            // which stores an empty string.
            if (flowTag.length() > 256) {
                throw new KonyException("flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars", "KNY2005E");
            }
        }
        this.flowTag=flowTag;
    }

    /**
     * Called by a third party to retrieve the currently set flow tag for the reported events. It returns the flow tag that is set for the reported events.
     *
     */
    @Override
    public String getFlowTag() {
        return flowTag;
    }

    /**
     * Called by a third party to retrieve the currently set flow tag for the reported events. It returns the flow tag that is set for the reported events.
     *
     */
    @Deprecated
    @Override
    public String getEventFlowTag() { return getFlowTag(); }

    /**
     * Called by a third party to clear the persistent flow tag . It returns nothing.
     *
     */

    @Override
    public void clearFlowTag(){
        flowTag = "";
    }

    /**
     * Called by a third party to clear the persistent flow tag . It returns nothing.
     *
     */

    @Deprecated
    @Override
    public void clearEventFlowTag(){
        clearFlowTag();
    }

    /**
     * Called by a third party to report the occurrence of an error . It returns nothing.
     *
     * @param errorcode
     *            String: The error code received from the server
     * @param errorType
     *            String: The Error type for error reporting
     * @param errorMessage
     *            String: The error message associated with the error
     * @param errorDetails
     *            String: The error details associated with the error
     *
     */
    @Override
    public void reportError(String errorcode, String errorType, String errorMessage, String errorDetails) throws KonyException {
        JSONObject metaDataJSON = new JSONObject();
        String currFlowTag = null;
        String currWidgetId = null;
        String currFormId = null;

        try {
            if (errorcode != null) {
                metaDataJSON.put("errcode", errorcode);
            }

            if (errorMessage != null) {
                metaDataJSON.put("errmsg", errorMessage);
            }

            if (errorDetails != null) {
                // Malformed errorDetails JSON is only logged. The error event is still sent with
                // whatever fields were gathered before the failure.
                JSONObject errorDetailsJSON = new JSONObject(errorDetails);
                // put error file
                if (!errorDetailsJSON.isNull("errfile")) {
                    metaDataJSON.put("errfile",
                            errorDetailsJSON.getString("errfile"));
                }

                // put error method
                if (!errorDetailsJSON.isNull("errmethod")) {
                    metaDataJSON.put("errmethod",
                            errorDetailsJSON.getString("errmethod"));
                }

                // put error line
                if (!errorDetailsJSON.isNull("errline")) {
                    metaDataJSON.put("errline",
                            errorDetailsJSON.getString("errline"));
                }

                // put error stack trace
                if (!errorDetailsJSON.isNull("errstacktrace")) {
                    metaDataJSON.put("errstacktrace",
                            errorDetailsJSON.getString("errstacktrace"));
                }

                if (!errorDetailsJSON.isNull("flowTag")) {
                    currFlowTag = errorDetailsJSON.getString("flowTag");
                }

                if (!errorDetailsJSON.isNull("formID")) {
                    currFormId = errorDetailsJSON.getString("formID");
                }

                if (!errorDetailsJSON.isNull("widgetID")) {
                    currWidgetId = errorDetailsJSON.getString("widgetID");
                }
            }
        } catch (JSONException e) {
            KonyLogger.d("TAGException occured while converting ErrorDetails to A JSON");
            KonyLogger.printStackTrace(e);
        } catch (Exception e) {
            KonyLogger.d("TAGException occured while reporting error");
            KonyLogger.printStackTrace(e);
        }

        // errorType is passed as the subtype without a null check. Error events trigger an
        // immediate store and flush in sendEvent.
        sendEvent(MetricsService.EventType.EVENT_TYPE_ERROR,errorType,currFormId,currWidgetId,currFlowTag,metaDataJSON.toString() );

    }

    /**
     * Called by a third party to report the occurrence of an handled exception . It returns nothing.
     *
     * @param exceptionCode
     *            String: The exception code associated with exception
     * @param exceptionType
     *            String: Type of exception for exception reporting
     * @param exceptionMessage
     *            String: The exception message associated with the exception
     * @param exceptionDetails
     *            String: The exception details associated with the exception
     *
     * Eg: exceptionDetails format:
     *  (fill curly braces with appropriate values)
     *  "{"exceptionfile":{exceptionfileTobeTracked},
          "exceptionmethod":{exceptionMethodTobeTracked},
          "exceptionline":{exceptionLineTobeTracked},
          "exceptionstacktrace":{exceptionstackTraceTobeTracked},
          "flowTag":{flowTagTobeTracked},
          "formID":{formIdTobeTracked},
          "widgetID":{widgetIdTobeTracked}}"
     *
     */
    @Override
    public void reportHandledException(String exceptionCode, String exceptionType, String exceptionMessage, String exceptionDetails) throws KonyException {
        JSONObject metaDataJSON = new JSONObject();
        String currFlowTag = null;
        String currWidgetId = null;
        String currFormId = null;

        try {
            if (exceptionCode != null) {
                metaDataJSON.put("exceptioncode", exceptionCode);
            }
            if (exceptionMessage != null) {
                metaDataJSON.put("exceptionmsg", exceptionMessage);
            }
            if (exceptionDetails != null) {
                // Malformed exceptionDetails JSON is only logged. The event is still sent with the
                // fields gathered so far.
                JSONObject exceptionDetailsJSON = new JSONObject(exceptionDetails);
                // put exception file
                if (!exceptionDetailsJSON.isNull("exceptionfile")) {
                    metaDataJSON.put("exceptionfile",
                            exceptionDetailsJSON.getString("exceptionfile"));
                }

                // put exception method
                if (!exceptionDetailsJSON.isNull("exceptionmethod")) {
                    metaDataJSON.put("exceptionmethod",
                            exceptionDetailsJSON.getString("exceptionmethod"));
                }

                // put exception line
                if (!exceptionDetailsJSON.isNull("exceptionline")) {
                    metaDataJSON.put("exceptionline",
                            exceptionDetailsJSON.getString("exceptionline"));
                }

                // put exception stack trace
                if (!exceptionDetailsJSON.isNull("exceptionstacktrace")) {
                    metaDataJSON.put("exceptionstacktrace",
                            exceptionDetailsJSON.getString("exceptionstacktrace"));
                }

                if (!exceptionDetailsJSON.isNull("flowTag")) {
                    currFlowTag = exceptionDetailsJSON.getString("flowTag");
                }

                if (!exceptionDetailsJSON.isNull("formID")) {
                    currFormId = exceptionDetailsJSON.getString("formID");
                }

                if (!exceptionDetailsJSON.isNull("widgetID")) {
                    currWidgetId = exceptionDetailsJSON.getString("widgetID");
                }
            }
        } catch (JSONException e) {
            KonyLogger.d("TAGException Occured while converting Exception Details to A JSON");
            KonyLogger.printStackTrace(e);
        } catch (Exception e) {
            KonyLogger.d("TAGException occured while reporting exception");
            KonyLogger.printStackTrace(e);
        }

        sendEvent(MetricsService.EventType.EVENT_TYPE_EXCEPTION,exceptionType,currFormId,currWidgetId,currFlowTag,metaDataJSON.toString());
    }

    /**
     * Called by a third party to report the occurrence of an event. It returns nothing.
     *
     * @param eventType
     *            EventType: Type of event to be reported
     * @param eventSubType
     *            String: (Optional) Any relevant subtype information associated with the event
     * @param formID
     *            String: Form in which the event occured
     * @param widgetID
     *            String: Widget Id for the event
     * @param flowTag
     *            String: The flow tag for this event
     *
     */
    @Deprecated
    @Override
    public void reportEvents(ReportingService.EventType eventType, String eventSubType,
                             String formID, String widgetID, String flowTag) throws KonyException {

        sendEvent(eventType.toString(), eventSubType, formID,widgetID, flowTag, null);
    }

    /**
     * Called by a third party to report the occurrence of an event. It returns nothing.
     *
     * @param eventType
     *            EventType: Type of event to be reported
     * @param eventSubType
     *            String: (Optional) Any relevant subtype information associated with the event
     * @param formID
     *            String: Form in which the event occured
     * @param widgetID
     *            String: Widget Id for the event
     * @param flowTag
     *            String: The flow tag for this event
     * @param metaData
     *			String: (Optional) Developers can send a json representation of meta data appropriate to the event type.
     *
     */
    @Override
    public void sendEvent(MetricsService.EventType eventType, String eventSubType,
                          String formID, String widgetID, String flowTag, String metaData) throws KonyException {

        /* Discard Service Request and Service Response events for specific file extensions */
        if (eventSubType != null && (eventType.equals(MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST) || eventType.equals(MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE))){
            // This drops service request and response events whose subtype ends in a common image
            // extension. The match is case-insensitive and the subtype must contain no whitespace.
            // A null eventSubType skips this check and the event is kept.
            Pattern FILE_EXTENSION_DISCARD_PATTERN = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)");//Pattern to be discarded for Events
            Matcher matcher = FILE_EXTENSION_DISCARD_PATTERN.matcher(eventSubType);
            if (matcher.matches()){
                return;
            }
        }
        sendEvent(eventType.toString(), eventSubType, formID,widgetID, flowTag, metaData);
    }



    private void sendEvent(String eventType, String eventSubType,
                          String formID, String widgetID, String flowTag, String metaData) throws KonyException {

        if (eventType == null) {
            throw new KonyException("eventType can not be null. Provide a proper eventType", "KNY2005E");
        }

        isArgumentValid(eventSubType,"eventSubType value is greater than 256 characters" +
                ". Provide a Event Subtype with at most 256 chars");
        isArgumentValid(formID,"formId value is greater than 256 characters" +
                ". Provide a Form ID with at most 256 chars");
        isArgumentValid(widgetID,"widgetID value is greater that 256 characters" +
                ". Provide a widget ID with at most 256 chars");
        isArgumentValid(flowTag,"flowTag value is greater than 256 characters" +
                ". Provide a flowTag with at most 256 chars");


        // Buffer the event only while buffered and stored events stay below eventBufferMaxCount
        long noOfEventsInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");

        KonyLogger.println(Log.INFO, "EVENTS", "Events in Storage: " + noOfEventsInDB);

        // Events are accepted only while the in-memory buffer plus the stored rows stay strictly
        // below eventBufferMaxCount. With a max of 1000, 10 buffered and 989 stored, the sum 999
        // accepts one more event, and the next call is rejected.
        if (MetricsUtility.eventBuffer.size() + noOfEventsInDB < this.eventBufferMaxCount) {
            Hashtable<String, String> eventData = new Hashtable<>();
            boolean invalidJson = false;
            try {
                eventData.put(KEY_TIMESTAMP_TAG, MetricsUtility.getCurrentDateTime());
                eventData.put(KEY_SESSION_TAG, MetricsUtility.getSID());
                eventData.put(KEY_EVENT_TYPE, eventType);

                if (eventSubType != null) {
                    eventData.put(KEY_EVENT_SUB_TYPE, eventSubType);
                }

                if (formID != null) {
                    eventData.put(KEY_FORM_ID, formID);
                }

                if (widgetID != null) {
                    eventData.put(KEY_WIDGET_ID, widgetID);
                }

                // An explicit flowTag overrides the persistent one. Otherwise the current
                // persistent tag, possibly empty, is written. The flow tag key is therefore always
                // present in stored events.
                if (flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, flowTag);
                } else {
                    eventData.put(KEY_FLOW_TAG, this.flowTag != null ? this.flowTag : "");
                }

                if (metaData != null) {
                    eventData.put(KEY_METADATA, metaData);
                }

                JSONObject eventJSON = null;
                try {
                    // JSONObject is built here only to validate the entry. The Hashtable itself is
                    // what gets buffered. A Hashtable cannot hold null values, so a null timestamp
                    // or SID throws NullPointerException at put, which the outer catch only logs.
                    eventJSON = new JSONObject(eventData);
                }catch (NullPointerException nex){
                    invalidJson = true;
                    KonyLogger.printStackTrace(nex);
                }
                if (eventJSON == null){
                    KonyLogger.d(TAG,"Invalid eventJSON.");
                    invalidJson=true;
                }else{
                    MetricsUtility.eventBuffer.addElement(eventData);
                }
            } catch (Exception e) {
                KonyLogger.printStackTrace(e);
            }
            // This is thrown after the catch so that callers see invalid-JSON failures. Other
            // exceptions are only logged.
            if(invalidJson){
                throw new KonyException("Invalid json string for events data");
            }
            KonyLogger.println(Log.INFO, "EVENTS", "EventData posted by user: " + eventData.toString());
            KonyLogger.println(Log.INFO, "EVENTS", "Events in Buffer After call: " + MetricsUtility.eventBuffer.size());

            // A flush fires when the buffer size is an exact multiple of
            // eventBufferAutoFlushCount. Because the buffer is cleared right after storing, this
            // fires every N events. Error and crash events persist and flush at once, whatever the
            // buffer size.
            if (MetricsUtility.eventBuffer.size() % this.eventBufferAutoFlushCount == 0 || eventType.equals(MetricsService.EventType.EVENT_TYPE_ERROR.toString()) || eventType.equals(MetricsService.EventType.EVENT_TYPE_CRASH.toString())) {
                long insertedRows = storeEventsInDB(MetricsUtility.eventBuffer);
                KonyLogger.d(TAG, "Events inserted in DB" + insertedRows);
                // The buffer is cleared even when the insert returned -1, so events that failed to
                // store are not retried from memory.
                MetricsUtility.eventBuffer.clear();
                flushEventsInBackground();
            }
        } else {
            // When the limit is reached the new event is dropped, not queued. A flush is still
            // started so that stored rows can drain and make room.
            KonyLogger.e(TAG, "Event buffer size has exceeded the provided maxBufferSize limit");
            flushEventsInBackground();
        }
    }

    /**
     * Utility method to store Events in Buffer to DB
     *
     * @param eventData
     *            --- Data to be persisted in the database
     * @return No. of event stored in db
     */
    protected static long storeEventsInDB(Vector<Hashtable> eventData) {
        long noOfRecordsInserted = -1;
        DatabaseHandler dataBaseHandler = null;
        SQLiteDatabase sqlite = null;
        try {
            dataBaseHandler = new DatabaseHandler(
                    KonyClient.getContext(),
                    "CMS_DB");
            sqlite = dataBaseHandler
                    .getWritableDatabase();
            noOfRecordsInserted = SQLiteUtil.executeInsert(sqlite, "CMSEvents", eventData);
            if (noOfRecordsInserted != -1) {
                KonyLogger.i(TAG, "Buffered events inserted in database");
            }
            else {
                KonyLogger.e(TAG, "Buffered events not inserted in database");
            }
        } catch (SQLException sqlEx) {
            KonyLogger.e(TAG, "Exception Occured while storing events in DB: " + sqlEx.getMessage());
        } catch (Exception exEx) {
            KonyLogger.e(TAG, "Exception Occured while storing events in DB: " + exEx.getMessage());
        } finally {
            if (sqlite != null) {
                sqlite.close();
            }
            if (dataBaseHandler != null) {
                dataBaseHandler.close();
            }
        }
        return noOfRecordsInserted;
    }

    /**
     *  forces flushing events
     *
     */
    @Override
    public void flushEvents() {
        try {
            // The force flag makes the next flush send even when fewer than batchSize rows are
            // stored.
            forceFlushFlag = true;//force flush on demand
            flushEventsInBackground();
        } catch (KonyException e) {
            KonyLogger.printStackTrace(e);
        }
    }

    private synchronized void flushEventsInBackground() throws KonyException {
        if (flusheventsFlag) {
            long noOfRows = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
            // Clearing forceFlushFlag here ends a forced flush once storage is empty. Without it,
            // a later flush would send a partial batch.
            if(noOfRows == 0){//If no event in storage flush is nt required
                forceFlushFlag = false;
                KonyLogger.i(TAG,"There are no events to flush");
            }
            else {
                int reqIDCount ;
                /*Check if Request Id available from getCountOfEvents.
                If not , then available we will proceed the flush with Batch Size.
                */
                try {
                    reqIDCount = BatchEventManager.getCountOfEventsWithRequestID();
                }catch(KonyException ex){
                    KonyLogger.e(TAG,ex.getMessage());
                    // A failed request ID lookup aborts the flush and drops any pending force
                    // request. flusheventsFlag has not been changed yet, so it stays true.
                    forceFlushFlag = false;
                    return;
                }
                if (reqIDCount == 0){
                    reqIDCount = BatchEventManager.getBatchSize();
                }
                // This count is kept in a static field so the async callbacks delete or tag the
                // same number of rows that this request was sized for.
                MetricsUtility.temp_batchSize = reqIDCount;


                //If no. of events to be flushed are less than batchSize then donot flush if forceFlushFlag == false
                if (noOfRows >= BatchEventManager.getBatchSize() || forceFlushFlag) {
                    // The flag stays false while a request is in flight, so overlapping calls do
                    // nothing until the callback resets it. Any path that returns without a
                    // callback must leave the flag true, or flushing stops for good.
                    flusheventsFlag = false;
                    String reportingURL = KonySettings.reportConfiguration.get("customurl");
                    RestRequestThread mRestClient = new RestRequestThread(reportingURL, "POST", "application/x-www-form-urlencoded"
                            , new ServiceCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            KonyLogger.d(TAG, "Inside Success Response" + json);
                            /*Success fron server
                                Events are deleted from DB
                                FlusheventsFlag is set to true
                                reqID stored from previous failed events is cleared
                                and Flush is reattempted.
                                */
                            if (BatchEventManager.deleteBatchEventsFromDB(MetricsUtility.temp_batchSize)) {
                                KonyLogger.i(TAG, "Batch deleted from DB");
                                flusheventsFlag = true;
                                BatchEventManager.requestID = null;
                                try {
                                    KonyLogger.i(TAG,"Flushing next batch with forceFlushFlag as :"+forceFlushFlag);

                                    // Flushing recurses after each successful batch until storage
                                    // is empty or fewer than batchSize rows remain. forceFlushFlag
                                    // is still set in that case, so a forced flush drains every
                                    // row.
                                    flushEventsInBackground();
                                } catch (KonyException e) {
                                    KonyLogger.e("Exception Occurred In flushing events: ",e.getMessage());
                                }
                            } else {
                                KonyLogger.e(TAG, "Batch not deleted from DB");
                                flusheventsFlag = true;

                            }
                        }

                        @Override
                        public void onFailure(JSONObject json, int errorCode) {
                            KonyLogger.d(TAG,"Status:"+errorCode+ " :::: "+"errorResponse: " + json);
                            // On failure the same batch is tagged with a request ID. The next
                            // flush then resends the tagged rows first, because
                            // getCountOfEventsWithRequestID takes priority over batchSize.
                            if (BatchEventManager.updateBatchWithRequestID(MetricsUtility.temp_batchSize)) {
                                KonyLogger.i(TAG, "Events batch updated with requestID");
                            } else {
                                KonyLogger.e(TAG, "Update with requestID failed");
                            }
                            flusheventsFlag = true;
                            forceFlushFlag = false;
                        }
                    });

                    mRestClient.setHeaders(4, null);
                    mRestClient.setBodyParameters(addSessionParams(4));
                    mRestClient.setTimeOutInSecs(180);
                    // A 504 is counted as an accepted response here, so the batch is deleted after
                    // a gateway timeout as well.
                    mRestClient.setAcceptedHttpCodes(new int[]{200,504});
                    mRestClient.executeAsync();

                }else{
                    KonyLogger.i(TAG,"Events cannot be flushed as no. of events in storage are not greater than or equal to the batch Size");
                }
            }
        }
    }

    /**
     * This always returns true when it returns. An over-length value ends the call with an
     * exception instead.
     */
    private boolean isArgumentValid(String argument, String errorMessage) throws KonyException{
        if (argument != null) {
            if (argument.length() > 256) {
                throw new KonyException(errorMessage, "KNY2005E");
            }
        }
        return true;
    }

    @Override
    public Vector<Hashtable> getEventsInBuffer() {

        /*Returns all events stored in the DB followed by those in the in-memory buffer*/
        Vector<Hashtable> allEvents=new Vector<>() ;
        long noOfEventsInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");

        if (noOfEventsInDB > 0) {
            // Stored events come first and in-memory events follow, so the result keeps the
            // overall order of arrival.
            allEvents = BatchEventManager.getAllEventsFromDB();
        }
        for (int i = 0; i < MetricsUtility.eventBuffer.size(); i++) {
            allEvents.add(MetricsUtility.eventBuffer.elementAt(i));
        }

        return allEvents;
    }
    /**
     * Sets sessionId
     * @param sessionID--- session id
     */

    @Override
    public void setSessionId(String sessionID){
        MetricsUtility.sessionId = sessionID;
    }
    /**
     * called by a third party to send a custom metrics report to the server
     *
     * @param groupId
     *            ---unique identification of the report
     * @param reportData
     */
    @Override
    @Deprecated
    public void report(String groupId, Hashtable reportData){
        sendCustomMetrics(groupId,reportData);}}
