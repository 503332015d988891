/*
 * Empty marker interface with no members, so implementers owe nothing.
 */
package com.ralranix.agri.map.core

interface IMapConfig {

}
