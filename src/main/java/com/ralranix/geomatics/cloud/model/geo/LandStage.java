package com.ralranix.geomatics.cloud.model.geo;

/**
 * taskState
 */
public class LandStage {

    /**
     * taskUUID : 4d1d5218f6514001b295bf68052da790
     * stage : 3
     * stageDescription : uploading data
     */

    private String taskUUID; // 任务标识
    /**
     * Numeric stage code paired with a readable stageDescription, for example 3 with "uploading
     * data".
     */
    private int stage; // 阶段
    private String stageDescription; // 阶段描述

    public String getTaskUUID() {
        return taskUUID;
    }

    public int getStage() {
        return stage;
    }

    public String getStageDescription() {
        return stageDescription;
    }
}
