package com.solvavo.api;

/**
 * Deferred call of a {@link FlexContainerLibrary} method by its opCode.
 */
final class FlexContainerCallTask implements Runnable {

    private FlexContainerLibrary bridge;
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
     *            The FlexContainerLibrary on which to dispatch the call.
     * @param opCode
     *            The opCode of the method to be dispatched.
     * @param dispatchArray
     *            The dispatchArray to be passed to the dispatch method.
     */
    FlexContainerCallTask(FlexContainerLibrary bridge, int opCode, Object[] dispatchArray) {
        // Keeps the library and arguments until the posted task runs; the array is held, not
        // copied.
        this.bridge = bridge;
        this.opCode = opCode;
        this.args = dispatchArray;
    }

    /**
     * Any value returned by dispatchCall is dropped, so only side-effect calls should be posted
     * here.
     */
    @Override
    public final void run() {
        /* Dispatch the call; the returned result is discarded */
        bridge.dispatchCall(opCode, args);
    }
}
