package com.solvavo.api.db;

import com.solvavo.vm.Function;

// class FunctionRunner
//
// Call this.run() to execute the function and store the result in the
// "results" variable.
//
final class FunctionRunner implements Runnable {

    private Function function;

    private Object[] args;

    // Storage to store function exceptions in
    //
    private Exception[] errors;

    // Storage to store function results in.
    //
    private Object[][] results;

    // Initialize a FunctionRunner.  The function parameter is the
    // function to execute when run() is called.  The args parameter is
    // an array of arguments to pass to the function when run() executes
    // it.  The results and errors parameters are used to store the
    // result or exception returned by the function.
    //
    // The task parameter is not used.
    //
    FunctionRunner(Task task, Object[][] results, Function function, Object[] args, Exception[] errors) {
        this.results = results;
        this.function = function;
        this.args = args;
        this.errors = errors;
    }

    // Execute the function and store the result or exception it returns.
    //
    @Override
    public final void run() {
        try {
            // Only slot 0 of the results array is written, so several runners sharing one array
            // overwrite each other's result.
            results[0] = function.execute(args);

        } catch (Exception e) {
            // Any checked or runtime exception is caught and kept in slot 0 of errors rather than
            // thrown; Errors still propagate out of run().
            errors[0] = e;
        }
    }
}
