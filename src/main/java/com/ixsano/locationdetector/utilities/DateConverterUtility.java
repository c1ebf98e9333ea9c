/*
 * Static helpers that turn epoch milliseconds into text with fixed SimpleDateFormat patterns,
 * parse the day-only pattern back, and test whether two instants fall on the same calendar day.
 * Each call builds its own formatter in the default locale and time zone.
 */
package com.ixsano.locationdetector.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateConverterUtility {
    private static final String FORMAT = "dd-MMM-yyyy";
    private static String dateLocalFormat = "EEE, dd MMM yyyy HH:mm:ss";
    private static String limitTimeValueFormat = "HH:mm:ss";

    @SuppressLint("SimpleDateFormat")
    public static String dateFormat(Long value){
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        String currentDateKey = format.format(date);
        return  currentDateKey;
    }
    /**
     * Parses text in the dd-MMM-yyyy pattern to midnight of that day. If parsing fails, the trace
     * is printed and the time of this call is returned, because d keeps the Date made before the
     * try.
     */
    public static Long reverceDateFormat(String date){
        SimpleDateFormat f = new SimpleDateFormat(FORMAT);
        Date d = new Date();
        try {
            d = f.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long milliseconds = d.getTime();
        return milliseconds;
    }
    /**
     * Tests for the same day by comparing year, month and day of month in the default time zone.
     * Two instants one minute apart across midnight give false.
     */
    public static boolean dateComparer(long firstTime, long secondTime){
        boolean result = false;
        Date fTime = new Date(firstTime);
        Date sTime = new Date(secondTime);
        if (fTime.getYear() == sTime.getYear())
        if(fTime.getMonth() == sTime.getMonth()){
            if (fTime.getDate() == sTime.getDate()){
                result = true;
            }
        }
        return result;
    }
    public static String snapShotNameDate(Long value){
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat(dateLocalFormat);
        String currentDateKey = format.format(date);
        return  currentDateKey;
    }
    public static String markerIntervalDate(Long value){
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat(limitTimeValueFormat);
        String currentDateKey = format.format(date);
        return  currentDateKey;
    }
}
