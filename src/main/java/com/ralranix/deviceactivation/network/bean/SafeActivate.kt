/*
 * Mutable holder for activation fields; every field starts empty except invoiceType, which
 * defaults to "1".
 */
package com.ralranix.deviceactivation.network.bean

/**
 * 激活参数
 */
class SafeActivate {
    var serialNumber = ""
    var activateCode = ""
    var addressGuid = ""
    var invoiceGuid = ""
    var invoiceType = "1"
}
