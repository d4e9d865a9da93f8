/*
 * Holds one mutable static string whose value is "userRated".
 */
package com.cysator.pordiez;

public class preferences {
    public static String userRated = "userRated";
}
