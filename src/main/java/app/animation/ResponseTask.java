/*
 * Holds one reported state of a connection and, when the Handler runs it, passes that state to the
 * subclass callback chosen by the status code. Subclasses implement copy so that each posted state
 * lives in its own instance.
 */
package app.animation;

import java.util.HashMap;

public abstract class ResponseTask implements Runnable {
    private int status;
    private String message;
    private int errorCode;
    private HashMap data;

    final void setState(int status, String message, int errorCode, HashMap data) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
        this.data = data;
    }

    protected abstract ResponseTask copy();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected abstract void onProgress(int progress);

    protected abstract void onSuccess(String message, HashMap data);

    protected abstract void onFailure(int errorCode, String errorMessage, HashMap data);

    @Override
    public void run() {
        // Codes 100, 200 and 300 all go to onProgress with the code itself; any other value,
        // including 0 before setState is called, does nothing.
        switch (status) {
            case 300:
            case 200:
            case 100:
                onProgress(status);
                break;
            case 400:
                onSuccess(message, data);
                break;
            case 500:
                onFailure(errorCode, message, data);
                break;
            default:
                break;
        }
    }
}
