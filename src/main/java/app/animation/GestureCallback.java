package app.animation;

import java.io.Serializable;

/**
 * Supplies the extra parameters sent with each gesture event as key2.
 */
public interface GestureCallback {
    /**
     * Asked once per posted event; with no callback attached, key2 is null.
     */
    Serializable getParams();
}
