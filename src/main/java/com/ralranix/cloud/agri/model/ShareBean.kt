package com.ralranix.cloud.agri.model

//返回结果
data class ShareBean(
    val data: String
)
