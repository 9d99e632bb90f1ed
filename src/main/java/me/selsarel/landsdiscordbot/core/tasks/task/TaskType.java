/*
 * Integer constants for the two task kinds, SYNC 0 and ASYNC 1.
 */
package me.selsarel.landsdiscordbot.core.tasks.task;

public class TaskType {
    public static final int SYNC = 0;

    public static final int ASYNC = 1;
}
