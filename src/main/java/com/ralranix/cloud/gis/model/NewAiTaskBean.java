/*
 * Plain data holder for a task record with name, ids, user, type, status and progress fields, each
 * read and written through a getter and setter with no checks or derived values.
 */
package com.ralranix.cloud.gis.model;

public class NewAiTaskBean  {
    private String extent;//范围
    private String statusDesc;
    private String recognitionType;
    /**
     * Boxed Long, so it stays null when unset, and unboxing a null getCreateTime result into long
     * throws NullPointerException.
     */
    private Long createTime;
    private String userUuid;
    /**
     * Primitive float, 0 until set; no range is enforced.
     */
    private float progress;
    private String taskName;
    private String userName;
    private String taskUuid;
    /**
     * Primitive int that defaults to 0; statusDesc is a separate field and is not kept in step
     * with it.
     */
    private int status;


    public String getExtent() {
        return extent;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getRecognitionType() {
        return recognitionType;
    }

    public void setRecognitionType(String recognitionType) {
        this.recognitionType = recognitionType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Stores any value, including negatives or NaN.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTaskUuid() {
        return taskUuid;
    }

    public void setTaskUuid(String taskUuid) {
        this.taskUuid = taskUuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
