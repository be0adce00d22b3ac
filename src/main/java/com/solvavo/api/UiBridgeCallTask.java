package com.solvavo.api;

/**
 * Deferred call of a {@link UiApiBridge} method by its opCode.
 */
final class UiBridgeCallTask implements Runnable {

    /**
     * Target of the call; its result field receives the dispatch return value when run executes.
     */
    private UiApiBridge bridge;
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
     * @param bridge The UiApiBridge on which to dispatch the call.
     * @param opCode The opCode of the method to be dispatched.
     * @param dispatchArray The dispatchArray to be passed to the dispatch
     *            method.
     */
    UiBridgeCallTask(UiApiBridge bridge, int opCode, Object[] dispatchArray) {
        this.bridge = bridge;
        this.opCode = opCode;
        this.args = dispatchArray;
    }

    /**
     * Runs wherever the task is posted; the result lands in the bridge's result field, not in a
     * return value, so callers must read it after this runs.
     */
    @Override
    public final void run() {
        /* Dispatch the call and store the returned result */
        bridge.result = bridge.dispatch(opCode, args);
    }

}
