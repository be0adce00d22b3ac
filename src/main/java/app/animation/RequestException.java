package app.animation;

import java.util.HashMap;

/**
 * Data is optional and stays null unless setData is called; the threads pass it on unchanged.
 */
public final class RequestException extends Exception {
    private String errorMessage;
    private int mErrorCode;
    private HashMap data;

    public RequestException(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
        this.errorMessage = errorMessage;
    }

	/**
	 * @param data the data to set
	 */
	public final void setData(HashMap data) {
		this.data = data;
	}

	/**
	 * @return the data
	 */
	public final HashMap getData() {
		return data;
	}

	/**
	 * @return the errorCode
	 */
	public final int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * @return the errorMessage
	 */
	public final String getErrorMessage() {
		return errorMessage;
	}

}
