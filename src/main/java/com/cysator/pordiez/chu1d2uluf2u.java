package com.cysator.pordiez;

/**
 * Both values differ only in the path taken from UrlConstants. Both end in "php?" so query parameters can be
 * appended.
 */
public class chu1d2uluf2u {
   public static String piàoliang = UrlConstants.httpScheme + "203.0." + yuue8.eokd + UrlConstants.funnyPath + "php?";
   public static String piàoling = UrlConstants.httpScheme + "203.0." + yuue8.eokd + UrlConstants.recommendFunnyPath + "php?";
}
