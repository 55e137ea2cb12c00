/*
 * Formats a duration in seconds as a rounded count of one unit, from minutes up to years. Three
 * parallel arrays hold each unit's upper threshold, its length in seconds and its name.
 */
package com.sydelio.sydelio.util;

public class TimeFormatter {

    private static long minuteSeconds = 60;
    private static long hourSeconds = minuteSeconds * 60;
    private static long daySeconds = hourSeconds * 24;
    private static long weekSeconds = daySeconds * 7;
    private static long monthSeconds = daySeconds * 30;
    private static long yearSeconds = daySeconds * 365;

    private static long hoursThreshold = minuteSeconds * 90;
    private static long daysThreshold =  daySeconds;
    private static long weeksThreshold = daySeconds * 21;
    private static long monthsThreshold = daySeconds * 84;
    private static long yearsThreshold = daySeconds * 540;
    private static long maxThreshold = 1000000000;

    /**
     * The first threshold above the input picks the unit: under 90 minutes is shown in minutes,
     * under 1 day in hours, under 21 days in days, under 84 days in weeks, under 540 days in
     * months, and under 1000000000 seconds in years.
     */
    private static long[] thresholds = {hoursThreshold, daysThreshold, weeksThreshold, monthsThreshold, yearsThreshold, maxThreshold};
    private static long[] unitSeconds = {minuteSeconds, hourSeconds, daySeconds, weekSeconds, monthSeconds, yearSeconds};
    private static String[] unitNames = {"Minutes", "Hours", "Days", "Weeks", "Months", "Years"};

    /**
     * Formats input seconds duration to string
     */
    public static String formatDuration(long seconds) {
        for (int i = 0; i < thresholds.length; i++) {
            if (seconds < thresholds[i]) {
                // Adding 0.5 before the cast rounds halves up: 5400 s is not below the minute
                // threshold, so it gives 1.5 hours, then "2 Hours"; 30 s gives "1 Minute" once the
                // trailing s is cut for a count of 1.
                long count = (int)((double)seconds / unitSeconds[i] + 0.5);
                String name = unitNames[i];
                name = count == 1 ? name.substring(0, name.length() - 1) : name;
                return String.valueOf(count) + " " + name;
            }
        }

        // Reached only for inputs of 1000000000 seconds or more.
        return "Error";
    }
}
