/*
 * Reads the metadata column of every SyncConfigTable row from the local store and nests it in JSON
 * for tests to compare. A JSON failure turns into a KonyException that carries the JSON error code
 * and the cause.
 */
package com.wellato.sdk.services.sync.util;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.SyncFactory;
import com.wellato.sdk.services.sync.model.SyncObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dumps the sync metadata scope of the local store as JSON:
 * {"konysyncmetascope":{"SyncConfigTable":[{"metadata":...}, ...]}}.
 */
public class TestUtils {

    public static String getDBImageAsJSONString() throws KonyException {
        // Each call gets a new data store from the factory, and each row's metadata is read back
        // as a string.
        List<SyncObject> rows = SyncFactory.getSyncDataStore().executeQuery("SELECT metadata FROM SyncConfigTable");
        try {
            JSONArray table = new JSONArray();
            for (SyncObject row : rows) {
                // org.json drops a key whose value is null, so a row with null metadata would
                // appear as {}.
                table.put(new JSONObject().put("metadata", row.getString("metadata")));
            }
            return new JSONObject().put("konysyncmetascope", new JSONObject().put("SyncConfigTable", table)).toString();
        } catch (JSONException e) {
            // The original JSONException is kept as the cause, so its stack is not lost.
            throw new KonyException(e.getMessage(), KonyException.KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION, e);
        }
    }
}
