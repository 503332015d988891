package com.ralranix.geomatics.repository.model.project

/**
 * 任务类型
 */
enum class ProjectTypeEnum {

    /**
     * UNKNOWN holds ordinal 0, so a stored project_type of 0 reads as UNKNOWN; reordering changes
     * how saved data is read.
     */
    UNKNOWN,
    NORMAL, //普通任务类型
    MULTISPECTRAL//多光谱类型

}
