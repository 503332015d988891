/*
 * Shared base for the file-transfer protocol models. Its companion holds three sets of codes: the
 * operation codes sent as the first byte of each request, the file-system codes reported in
 * fsResult, and the protocol result codes reported in result. It also holds a table from those
 * protocol result codes to string resources. Each subclass nests a Param, which serializes a
 * request, and a Result, which parses the reply, and they use these constants unqualified.
 * getResultString turns a result code into localized text through a Context.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import android.content.Context
import com.ralranix.agri.operation.session.R

open class FCFile {
    companion object {

        // 操作类型
        const val OP_OPEN = 1
        const val OP_READ = 2
        const val OP_WRITE = 3
        const val OP_READ_DIR = 4
        const val OP_CHECK_CLOSE = 5
        const val OP_CLOSE = 6
        const val OP_MOVE = 7
        const val OP_DELETE = 8
        const val OP_FORMAT = 9
        const val OP_MODIFY = 10 // 修改可写或者禁止写

        // file system 函数的返回值
        const val FS_RESULT_FR_OK = 0
        const val FS_RESULT_FR_DISK_ERR = 1
        const val FS_RESULT_FR_INT_ERR = 2
        const val FS_RESULT_FR_NOT_READY = 3
        const val FS_RESULT_FR_NO_FILE = 4
        const val FS_RESULT_FR_NO_PATH = 5
        const val FS_RESULT_FR_INVALID_NAME = 6
        const val FS_RESULT_FR_DENIED = 7
        const val FS_RESULT_FR_EXIST = 8
        const val FS_RESULT_FR_INVALID_OBJECT = 9
        const val FS_RESULT_FR_WRITE_PROTECTED = 10
        const val FS_RESULT_FR_INVALID_DRIVE = 11
        const val FS_RESULT_FR_NOT_ENABLED = 12
        const val FS_RESULT_FR_NO_FILESYSTEM = 13
        const val FS_RESULT_FR_MKFS_ABORTED = 14
        const val FS_RESULT_FR_TIMEOUT = 15
        const val FS_RESULT_FR_LOCKED = 16
        const val FS_RESULT_FR_NOT_ENOUGH_CORE = 17
        const val FS_RESULT_FR_TOO_MANY_OPEN_FILES = 18
        const val FS_RESULT_FR_INVALID_PARAMETER = 19

        // 下面的全零表示没有问题，其他均为fs file system 函数的返回值
        const val RESULT_OK = 0 // 没有问题
        const val RESULT_ERR = 1 // 存在异常，但不是写文件错误
        const val RESULT_BUSY = 2 //写的 index 不对
        const val RESULT_FLIGHTING = 3 // 飞行中
        const val RESULT_NO_TASK = 4 // 本项目主控，这个不属于异常
        const val RESULT_READ_ALL = 5 // 本项目主控，这个不属于异常
        const val RESULT_LENTH_ERR = 6 // 写的时候 长度错误
        const val RESULT_CHECK_ERR = 7 //传过来的 check 小于 0x0000
        const val RESULT_NO_CHECK = 8 //传过来的 check 等于 0xFFFF

        /**
         * The keys cover only the RESULT_ codes 0 through 8. The FS_RESULT_ codes reuse the
         * numbers 0 to 8, so the table cannot tell the two sets apart, and any code outside 0..8
         * has no entry.
         */
        val hashMap = hashMapOf(
                RESULT_OK to R.string.session_result_ok,
                RESULT_ERR to R.string.session_result_err,
                RESULT_BUSY to R.string.session_result_busy,
                RESULT_FLIGHTING to R.string.session_result_flighting,
                RESULT_NO_TASK to R.string.session_result_no_task,
                RESULT_READ_ALL to R.string.session_result_read_all,
                RESULT_LENTH_ERR to R.string.session_result_lenth_err,
                RESULT_CHECK_ERR to R.string.session_result_check_err,
                RESULT_NO_CHECK to R.string.session_result_no_check
        )

        /**
         * Looks the code up in hashMap and resolves the resource through the given Context, so it
         * returns text in every case. For example, code 3 yields session_result_flighting, while a
         * code with no entry, such as 12, yields the unknown-error string.
         */
        @JvmStatic
        fun getResultString(context: Context, code: Int): String {
            val id = hashMap[code]
            if (id == null) {
                return context.getString(R.string.session_result_unknowed_error)
            } else {
                return context.getString(id)
            }
        }


    }

}
