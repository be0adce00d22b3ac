/*
 * Checked exception that carries only a message and no cause.
 */
package app.animation;

public final class RuntimeFailureException extends Exception {
    public RuntimeFailureException(String msg) {
        super(msg);
    }
}
