/*
 * Builds the delete request and parses its reply. Param can delete one file or folder (MODE_FILE),
 * everything (MODE_ALL) or temporary files and their folders (MODE_TEMP). It serializes the
 * command, the mode and an optional path into a 104-byte frame. Result keeps the first three bytes
 * of any reply that is at least 4 bytes long.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class FCFileDelete : FCFile() {

    class Param : BufferSerializable {

        var cmd: Int = OP_DELETE
        /**
         * Defaulting to MODE_ALL means a Param built by the no-argument constructor without a mode
         * change wipes every file and folder.
         */
        var mode: Int = MODE_ALL
        var filePath: String? = null

        constructor()

        /**
         * Passing a path also switches mode to MODE_FILE, so a Param built this way targets
         * exactly that path.
         */
        constructor(filePath: String) {
            this.filePath = filePath
            this.mode = MODE_FILE
        }

        companion object {
            const val MODE_FILE = 0 // 一个文件 或者文件夹
            const val MODE_ALL = 1 // 所有文件和文件夹
            const val MODE_TEMP = 2 // 临时文件和相应的临时文件夹
        }

        override fun getBuffer(): ByteArray {
                // Four header bytes (cmd, mode, two skipped) come first, then the path as encoded
                // by String.toByteArray, which is UTF-8. When filePath is null, as with MODE_ALL
                // or MODE_TEMP, nothing is written after the header.
                val converter = BufferConverter(4 + 100)
                converter.putU8(cmd)
                converter.putU8(mode)
                converter.offset(2)
                if (filePath != null) {
                    converter.putBytes(filePath!!.toByteArray())
                }
                return converter.buffer()
            }

        override fun toString(): String {
            return "Param(cmd=$cmd, mode=$mode, filePath=$filePath)"
        }
    }

    class Result : BufferDeserializable {
        var cmd: Int = 0
        var result: Int = 0
        var fsResult: Int = 0

        override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 4) {
                throw RuntimeException("delete, invalid result buffer cloumns, ${buffer.size}")
            }
            val converter = BufferConverter(buffer)
            cmd = converter.u8
            result = converter.u8
            fsResult = converter.u8
        }

        override fun toString(): String {
            return "Result(cmd=$cmd, result=$result, fsResult=$fsResult)"
        }
    }
}
