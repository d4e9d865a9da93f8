/*
 * The changing part of the server host, which ServerUrls joins into both of its prefixes.
 */
package com.cysator.pordiez;

public class ServerAddress {
    /**
     * Static and not final, so any code can reassign this value.
     */
    public static String hostPart = "73.137";
}
