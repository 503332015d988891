/*
 * Volatile lets a reader on another thread see each latest write, but the fields change one at a
 * time, so number may already be new while total is not.
 */
package com.ralranix.geomatics.survey.component.photo.upload

/**
 * Live progress of one land's photo copy or upload task: its state, a status text, the files done
 * out of the total and the last measured speed in bytes per second. The task updates one instance
 * in place, so observers keep reading the same object.
 */
class TaskProgress(val landUid: String, @Volatile var status: TaskStatus, @Volatile var progress: String) {
    @Volatile
    var total: Int = 0

    @Volatile
    var number: Int = 0

    @Volatile
    var speed: Long = 0
}
