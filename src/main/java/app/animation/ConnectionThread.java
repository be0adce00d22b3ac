/*
 * Follows the same flow as the other connection thread: run posts states to the Handler in the
 * order 100, 200, then a final 300, 400 or 500, and always closes the connection at the end. The
 * constructor is package-private, so only code in this package can build it.
 */
package app.animation;

import android.os.Handler;
import java.util.HashMap;

/*
 * This is used to run an HttpConnection in the background. If a ResponseTask is given,
 * the progress and the result of the connection are posted to it.
 */
public final class ConnectionThread extends Thread implements Disconnectable, ConnectionListener {

    private HttpConnection con;
    private ResponseTask mResponse;
    private Handler mRef;
    
    ConnectionThread(HttpConnection con,
    		Handler ctx, ResponseTask response) {
        this.con = con;
        mRef = ctx;
        mResponse = response;
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onDisconnected() {
        // Losing the listener's connection aborts this request.
        abort();
    }

    @Override
    public final void abort() {
        if (con != null) {
            con.abort();
        }
    }

    @Override
    public final void run() {
        if (con != null) {
        		// errCode stays -1 and errMsg null unless a RequestException fills them, so an
        		// unchecked exception reports 500 with code -1 and a null message before it leaves
        		// run.
        		String errMsg = null;
        		int errCode = -1;
        		HashMap data = null;
        		boolean success = false;
        	try {
        			/* Checking whether it is a response task */
        			
                if (mResponse != null) {
                    // The first state goes on the original task; each later state uses a copy, so
                    // a post that is still pending keeps its own values.
                    mResponse.setState(100, null, -1, null);
                    mRef.post(mResponse);
                }
                con.connect();
                if (mResponse != null) {
                    ResponseTask temp = mResponse.copy();
                    temp.setState(200, null, -1, null);
                    mRef.post(temp);
                }
                Object[] result = HttpConnection.handleResponse(con);
                errMsg = (String) result[0];
                data = (HashMap) result[1];
                success = true;
            } catch (RequestException re) {
            		errCode = re.getErrorCode();
            		errMsg = re.getErrorMessage();
            		data = re.getData();
            } finally {
                // The outcome is reported also when an unexpected error ends the connection
                if (mResponse != null) {
                    ResponseTask temp = mResponse.copy();
                    // Abort is checked first, so an aborted connection reports 300 even if
                    // handleResponse finished or threw.
                    if (con.isAborted()) {
                        temp.setState(300, null, -1, null);
                    } else if (success) {
                        temp.setState(400, errMsg, -1, data);
                    } else {
                        temp.setState(500, errMsg, errCode, data);
                    }

                    mRef.post(temp);
                }
                con.close();
                con = null;
            }
        }
    }
}
