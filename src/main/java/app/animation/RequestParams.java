/*
 * Collects request parameters for a multipart body: text name-value pairs in a list and file
 * bodies in a hashtable keyed by name. MultipartBodyBuilder reads both through the getters.
 */
package app.animation;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.message.BasicNameValuePair;

public final class RequestParams {
    private ArrayList nameValuePairs = new ArrayList();
    private Hashtable fileBodies = null;

    /**
     * Null keys are skipped, and a repeated key adds another pair.
     */
    public final void addParam(String key, String value, String contentType) {
        if (key != null) {
            nameValuePairs.add(new BasicNameValuePair(key, value));
        }
    }

    public final void addFileBody(String key, DataSource body) {
        if (key != null && body != null) {
            if (fileBodies == null) {
                fileBodies = new Hashtable();
            }
            // A repeated key replaces the earlier body.
            fileBodies.put (key, body);
        }
    }
    
    public final ArrayList getParams() {
        return nameValuePairs;
    }
    /**
     * After this, getParams returns null, which buildEntity treats as no text parameters.
     */
    public final void clearParams() {
        nameValuePairs = null;
    }
    
    public final Hashtable getFileBodies() {
        return fileBodies;
    }

}
