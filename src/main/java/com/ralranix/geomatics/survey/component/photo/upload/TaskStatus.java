package com.ralranix.geomatics.survey.component.photo.upload;

/**
 * waiting 添加到队列，未处理
 * running 正在处理
 * cancel 用户取消
 * completed 处理完成
 */
public enum TaskStatus {
    /**
     * WAITING means queued but not yet processed; CANCEL means cancelled by the user.
     */
    WAITING,
    RUNNING,
    CANCEL,
    COMPLETE;
}
