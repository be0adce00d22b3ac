package com.solvavo.api;

/**
 * Deferred call of a {@link TextBoxLibrary} method by its opCode.
 */
final class TextBoxCallTask implements Runnable {

    private TextBoxLibrary bridge;
    /**
     * Stores the opCode of the method to be dispatched.
     */
    private int opCode;

    /**
     * Stores the arguments of the method to be dispatched.
     */
    private Object[] args;

    /**
     * Initialize the bridge task. 
     * 
     * @param bridge
     *            The TextBoxLibrary that receives the result of the call.
     * @param opCode
     *            The opCode of the method to be dispatched.
     * @param dispatchArray
     *            The dispatchArray to be passed to the dispatch method.
     */
    TextBoxCallTask(TextBoxLibrary bridge, int opCode, Object[] dispatchArray) {
        // The library's result field is overwritten when this task runs.
        this.bridge = bridge;
        this.opCode = opCode;
        this.args = dispatchArray;
    }

    /**
     * Runs after execute has already returned, so the stored result only affects later execute
     * calls.
     */
    @Override
    public final void run() {
        /* Dispatch the call and store the returned result */
        bridge.result = TextBoxLibrary.dispatch(opCode, args);
    }
}
