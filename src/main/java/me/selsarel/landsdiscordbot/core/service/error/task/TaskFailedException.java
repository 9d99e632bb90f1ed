/*
 * Checked exception with no message or cause, so callers must declare it.
 */
package me.selsarel.landsdiscordbot.core.service.error.task;

public class TaskFailedException extends Exception {
}
