/*
 * Lists the five states a task can report, from waiting to finished or failed.
 */
package com.ralranix.deviceactivation.network.upload;

public enum TaskStatus {
    WAITING,
    RUNNING,
    CANCEL,
    COMPLETE,
    ERROR
}
