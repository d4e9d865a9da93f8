/*
 * One static slot for the whole process, kept until it is reassigned.
 */
package com.cysator.pordiez;

/**
 * asyncUrleX's response cache: the last explore answer, or null when none is kept.
 */
public class ExploreCache {
    public static String jsonString;
}
