/*
 * Both prefixes are built once, when the class is first loaded. A later change to
 * ServerAddress.hostPart does not reach them.
 */
package com.cysator.pordiez;

/**
 * Both values differ only in the path taken from UrlConstants. Both end in "php?" so query parameters can be
 * appended.
 */
public class ServerUrls {
   public static String searchPrefix = UrlConstants.httpScheme + "203.0." + ServerAddress.hostPart + UrlConstants.funnyPath + "php?";
   public static String suggestPrefix = UrlConstants.httpScheme + "203.0." + ServerAddress.hostPart + UrlConstants.recommendFunnyPath + "php?";
}
