/*
 * Adds sub-pack assembly to a response: fragments go in through putSubPack, getSubPacks lists
 * those held, and isSubPacksCompleted tells when the content is whole. The command the response
 * belongs to travels with it through getCommand and setCommand.
 */
package com.ralranix.agri.operation.session.core;

import java.util.List;

/**
 * A response assembled from sub-packs that all belong to one command sequence.
 */
public interface ISubPackResponse<T> extends IResponse {
    long getCommandSeq();

    void putSubPack(ISubPack subPack);

    ISubPack getSubPack();

    List<ISubPack> getSubPacks();

    /**
     * True once every sub-pack of the content has been received.
     */
    boolean isSubPacksCompleted();

    ICommand<T> getCommand();

    void setSubPack(ISubPack pack);

    void setCommand(ICommand<T> command);

    /**
     * Releases the response so it is no longer used.
     */
    void dispose();

    boolean sendCompleted();
}
