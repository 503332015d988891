package com.ralranix.geomatics.repository;

/**
 * Build constants of the repository module; DB_VERSION is the schema version of PrivateDB.
 */
public final class BuildConfig {
  public static final int DB_VERSION = 1;
}
