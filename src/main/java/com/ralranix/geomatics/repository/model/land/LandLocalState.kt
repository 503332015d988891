/*
 * Local progress stages of a land parcel, each with a numeric state and description.
 */
package com.ralranix.geomatics.repository.model.land

enum class LandLocalState(index: Int,description:String) {

    LOCAL_START(0,"待测绘"),
    LOCAL_SURVEY(1,"测绘完成"),
    LOCAL_COPY(2,"拷贝完成"),
    LOCAL_UPLOAD(3,"上传完成");

    var state: Int =index
        internal set
    var description:String=description
        internal set
}
