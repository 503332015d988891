/*
 * A single public field that stays null when the reply lacks it.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * The token the tile server issues for an account's access token.
 */
public class TileToken {
    public String token;
}
