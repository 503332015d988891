/*
 * An ISubPackResponse collects these fragments, one command sequence at a time, until
 * isSubPacksCompleted reports them all in.
 */
package com.ralranix.agri.operation.session.core;

/**
 * A pack that is one fragment of a larger content. Its position and length locate the fragment
 * within the whole content.
 */
public interface ISubPack extends IPack {
    int getId();

    int getSqe();

    long getContentLength();

    int getSubPackNum();

    long getSubPackPosition();

    long getSubPackLength();

    int getSubPackSqe();

    byte[] getSubPackData();

    int getSubPackStatus();
}
