/*
 * Runs an HttpConnection on its own thread and reports each stage to an optional ResponseTask
 * through a Handler: 100 before connecting, 200 after connecting, then exactly one of 300
 * (aborted), 400 (success) or 500 (failure). abort and onDisconnected can stop the connection from
 * another thread while run is working.
 */
package app.animation;

import android.os.Handler;
import java.util.HashMap;

public final class AltConnectionThread extends Thread implements
		Disconnectable, ConnectionListener {

	private HttpConnection con;
	private ResponseTask mResponse;
	private Handler mRef;

	public AltConnectionThread(HttpConnection con, Handler ctx,
			ResponseTask response) {
		this.con = con;
		mRef = ctx;
		mResponse = response;
	}

	@Override
	public final void onConnected() {
	}

	@Override
	public final void onDisconnected() {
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
			String errMsg = null;
			int errCode = -1;
			HashMap data = null;
			boolean success = false;
			try {
				// Checking whether it is a response task
				if (mResponse != null) {
					mResponse.setState(100, null, -1, null);
					mRef.post(mResponse);
				}

				// Connecting the HttpConnection
				con.connect();
				if (mResponse != null) {
					// A fresh copy is posted for each later state because the Handler runs tasks
					// later, and calling setState on a task already posted would overwrite a state
					// it has not yet delivered.
					ResponseTask temp = mResponse.copy();
					temp.setState(200, null, -1, null);
					mRef.post(temp);
				}

				// Getting the Response from Server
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
				// Clearing con makes any later abort or a second run do nothing.
				con = null;
			}
		}
	}
}
