// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Persistent, an object the central server stores under an id.
package com.apc.varlib;

/**
 * An object kept by the central server: a typed value and named slots under a unique id.
 */
public interface Persistent
{
    String getId();

    String getClassPath();
}
