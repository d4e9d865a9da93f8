/*
 * Holds URL pieces as static strings: a scheme and two path fragments.
 */
package com.cysator.pordiez;

public class UrlConstants {

    public static String httpScheme = "http://";
    public static String funnyPath = "/funMan/funny.";
    public static String recommendFunnyPath = "/funMan/recommendfunny.";


}
