/*
 * Formats a count of seconds as mm:ss, or as hh:mm:ss when it reaches an hour.
 */
package com.cysator.pordiez;

public class secTohhmmss {
    public static String secTohhmmssF(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int date = timeInSeconds % 3600;

        int minutes = date / 60;
        int seconds = (date % 60);
        String formatted;
        // 3725 gives 01:02:05; 125 gives 02:05.
        if (hours == 0) {
            formatted = String.format("%02d:%02d", minutes, seconds);
        } else {
            formatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return formatted;
    }
}
