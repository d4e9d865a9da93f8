package com.cysator.pordiez;

public class yuue8 {
    /**
     * Static and not final, so any code can reassign this value.
     */
    public static String eokd = "73.137";
}
