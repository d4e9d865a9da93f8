package com.cysator.pordiez;

/**
 * Both values differ only in the konrentush part. Both end in "php?" so query parameters can be
 * appended.
 */
public class chu1d2uluf2u {
   public static String piàoliang = konrentush.hrf + "203.0." + yuue8.eokd + konrentush.sonsue + "php?";
   public static String piàoling = konrentush.hrf + "203.0." + yuue8.eokd + konrentush.sonue + "php?";
}
