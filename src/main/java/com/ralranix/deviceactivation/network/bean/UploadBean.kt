package com.ralranix.deviceactivation.network.bean

import com.ralranix.deviceactivation.entity.InvoiceImage

/**
 * 从UI传给后台的参数
 */
class UploadBean(var invoiceId:String, var pathList: List<InvoiceImage> = arrayListOf())
