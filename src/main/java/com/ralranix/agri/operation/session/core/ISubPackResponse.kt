package com.ralranix.agri.operation.session.core

/**
 * A response assembled from sub-packs that all belong to one command sequence.
 */
interface ISubPackResponse<T> : IResponse {

    fun getCommandSeq(): Long

    fun putSubPack(subPack: ISubPack)

    fun getSubPack(): ISubPack

    fun getSubPacks(): List<ISubPack>

    /**
     * True once every sub-pack of the content has been received.
     */
    fun isSubPacksCompleted(): Boolean

    fun getCommand(): ICommand<T>

    fun setSubPack(pack: ISubPack)

    fun setCommand(command: ICommand<T>)

    /**
     * Releases the response so it is no longer used.
     */
    fun dispose()

    fun sendCompleted(): Boolean

}
