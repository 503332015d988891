package com.ralranix.agri.operation.session.core

/**
 * The raw bytes of a pack. The buffer is mutable and can be replaced.
 */
interface IPack {

    var buffer: ByteArray


}
