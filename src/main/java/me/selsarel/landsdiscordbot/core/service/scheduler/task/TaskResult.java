/*
 * Names three outcomes a scheduled run can report, one being success.
 */
package me.selsarel.landsdiscordbot.core.service.scheduler.task;

public enum TaskResult {
    SUCCESS,
    ENTITY_RETIRED,
    SCHEDULER_RETIRED
}
