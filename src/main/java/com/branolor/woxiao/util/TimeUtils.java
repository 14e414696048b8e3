/*
 * Formats epoch times and Date values as short display strings, using the device's default time
 * zone and locale. getMessageTime and getTimestamp share one relative-date ladder that compares
 * the date's year, then month, then day against now. getShortTime parses a "yyyy-MM-dd HH:mm:ss"
 * string through DateUtils and passes the result to getTimestamp.
 */
package com.branolor.woxiao.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date(time));
	}
	
	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(time));
	}
	
	public static Date getString2Date(String time) {
		return DateUtils.getStringToDate(time, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static String getShortTime(String time){
		Date   date   =   DateUtils.getStringToDate(time,"yyyy-MM-dd HH:mm:ss");
		return getTimestamp(date);
	}
	
	/**
	 * Builds a chat-style label: a day part chosen by the ladder below, then always a space and
	 * HH:mm, for example "昨天 14:05".
	 */
	public static String getMessageTime(Date date) {
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		Date nowDate = new Date(System.currentTimeMillis());
		int nowYear = Integer.valueOf(yearFormat.format(nowDate));
		int nowmonth = Integer.valueOf(monthFormat.format(nowDate));
		int nowday = Integer.valueOf(dayFormat.format(nowDate));

		int year = Integer.valueOf(yearFormat.format(date)); 
		int month = Integer.valueOf(monthFormat.format(date));
		int day = Integer.valueOf(dayFormat.format(date));
		int cha = 0;
		StringBuffer timey = new StringBuffer();
		cha = nowYear - year;

		// Only a positive year difference picks the full date; otherwise the month decides, and
		// then the day.
		if (cha > 0) {
			timey.append(new SimpleDateFormat("yyyy/MM/dd").format(date));
		} else {
			cha = nowmonth - month;
			if (cha > 0){
				timey.append(new SimpleDateFormat("yyyy/MM/dd").format(date));
			}else{
				// Example with both dates in the same month: now the 10th and date the 8th gives
				// cha 2, so the weekday name is used. The 10th against the 3rd gives 7 and falls
				// through to the full date.
				cha = nowday - day;
				if (cha == 0) {
					timey.append("今天");
				}    
				else if (cha > 0 && cha < 2) {
					timey.append("昨天");
				}else if (cha > 1 && cha < 7) {
					timey.append(new SimpleDateFormat("EEEE").format(date));
				} else {
					timey.append(new SimpleDateFormat("yyyy/MM/dd").format(date));
				}
			}
		}
	
		timey.append(" ").append(new SimpleDateFormat("HH:mm").format(date));
		return timey.toString();
	}
  
	/**
	 * Uses the same ladder as getMessageTime but returns only one part: HH:mm for today, the
	 * yesterday label, a weekday name, or yyyy/MM/dd. No time is appended to the last three.
	 */
	public static String getTimestamp(Date   date) {
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

		Date nowDate = new Date(System.currentTimeMillis());
		int nowYear = Integer.valueOf(yearFormat.format(nowDate));
		int nowmonth = Integer.valueOf(monthFormat.format(nowDate));
		int nowday = Integer.valueOf(dayFormat.format(nowDate));

		int year = Integer.valueOf(yearFormat.format(date));
		int month = Integer.valueOf(monthFormat.format(date));
		int day = Integer.valueOf(dayFormat.format(date));

		int cha = 0;
		
		cha = nowYear - year;

		if (cha > 0) {
			return new SimpleDateFormat("yyyy/MM/dd").format(date);
		} else {
			cha = nowmonth - month;
			if (cha > 0){
				return new SimpleDateFormat("yyyy/MM/dd").format(date);
			}else{
				cha = nowday - day;
				if (cha == 0) {
					return new SimpleDateFormat("HH:mm").format(date);
				}
				else if (cha > 0 && cha < 2) {
					return "昨天";
				}else if (cha > 1 && cha < 7) {
					return new SimpleDateFormat("EEEE").format(date);
				} else {
					return new SimpleDateFormat("yyyy/MM/dd").format(date);
				}
			}
		}

	}

}
