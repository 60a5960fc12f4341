// Stand-in for Google Play services Tasks' RuntimeExecutionException (play-services-tasks, not
// served here): what getResult() throws for a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
