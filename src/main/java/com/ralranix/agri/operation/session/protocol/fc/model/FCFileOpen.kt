/*
 * Builds the request that opens a file or folder as a task and parses the reply. Param packs the
 * task kind, a mode bit field, the declared file length and a path into a 108-byte frame. Result
 * accepts two reply sizes. A short reply of 4 to 11 bytes holds only the status bytes and task
 * index. A reply of 12 or more bytes also carries fileIndex and fileLength.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class FCFileOpen : FCFile() {

    class Param : BufferSerializable {

        companion object {
            /**
             * Mode is a bit field: bit 0 chooses create (0) or open (1), bit 1 marks a temp file,
             * and bit 2 marks monotonic writing. Combine the bits with or, for example
             * MODE_BIT0_OPEN or MODE_BIT1_TEMP_FILE gives 3.
             */
            const val MODE_BIT0_CREATE = 0 // Read only
            const val MODE_BIT0_OPEN = 1 // read and write
            const val MODE_BIT1_TEMP_FILE = 2// 临时文件
            const val MODE_BIT2_MONO = 4 // 是否单调写入

            const val TASK_FILE = 0 // 打开文件
            const val TASK_DIR = 1 // 打开文件夹
        }

        var task: Int = TASK_FILE
        /**
         * The default is 2 or 4, which equals 6: bit 0 is clear (create), and the temp-file and
         * monotonic bits are set.
         */
        var mode: Int = MODE_BIT1_TEMP_FILE or MODE_BIT2_MONO
        var path: ByteArray = ByteArray(100)
        var fileLength: Long = 0 // 文件长度， 如果是Open 文件长度设置的为0

        constructor()

        /**
         * The path array is stored as given and written whole after the 8-byte header; the frame
         * has room for 100 path bytes.
         */
        constructor(fileLength: Long, path: ByteArray) {
            this.fileLength = fileLength
            this.path = path
        }

        override fun getBuffer(): ByteArray {
                // The 8-byte header is OP_OPEN, task, mode, one padding byte, and fileLength as
                // U32; the path follows it.
                val converter = BufferConverter(8 + 100)
                converter.putU8(OP_OPEN)
                converter.putU8(task)
                converter.putU8(mode)
                converter.offset(1) // padding
                converter.putU32(fileLength)
                converter.putBytes(path)
                return converter.buffer()
            }
    }

    class Result : BufferDeserializable {
        var cmd: Int = 0
        var result: Int = 0
        var fsResult: Int = 0
        var taskIndex: Int = 0
        var fileIndex: Long = 0
        var fileLength: Long = 0

        override fun setBuffer(buffer: ByteArray) {
            // 飞行中返回的指令少于12个字节
            if (buffer.isEmpty() || buffer.size < 4) {
                throw RuntimeException("invalid result buffer cloumns: ${buffer.size}")
            }
            val converter = BufferConverter(buffer)
            cmd = converter.u8
            // Rejecting any other op code stops a reply meant for a different request from being
            // parsed as an open result.
            if (cmd != OP_OPEN) {
                throw RuntimeException("invalid cmd: $cmd")
            }
            // On a short reply, fileIndex and fileLength are not touched, so they keep whatever
            // this instance held before, which is 0 for a new Result.
            if (buffer.size < 12) {
                result = converter.u8
                fsResult = converter.u8
                taskIndex = converter.u8
            } else {
                result = converter.u8
                fsResult = converter.u8
                taskIndex = converter.u8
                fileIndex = converter.u32
                fileLength = converter.u32
            }
        }

        override fun toString(): String {
            return "FileOpenResult(cmd=$cmd, result=$result, fsResult=$fsResult, taskIndex=$taskIndex, fileIndex=$fileIndex, fileLength=$fileLength)"
        }
    }

}
