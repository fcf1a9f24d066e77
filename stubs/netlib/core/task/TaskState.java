// Stand-in for the HTTP layer's task state: why the cache is read.
package netlib.core.task;

public enum TaskState {
    NO_RESULT
}
