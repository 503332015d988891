package com.ralranix.agri.operation.session.core

/**
 * A pack that is one fragment of a larger content. Its position and length locate the fragment
 * within the whole content.
 */
interface ISubPack : IPack {

    fun getId(): Int

    fun getSqe(): Int

    fun getContentLength(): Long

    fun getSubPackNum(): Int

    fun getSubPackPosition(): Long

    fun getSubPackLength(): Long

    fun getSubPackSqe(): Int

    fun getSubPackData(): ByteArray

    fun getSubPackStatus(): Int

}
