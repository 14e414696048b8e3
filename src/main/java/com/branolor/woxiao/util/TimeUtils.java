package com.branolor.woxiao.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		Date d1 = new Date(time);
		String t1 = format.format(d1);
		return t1;
	}
	
	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date d1 = new Date(time);
		String t1 = format.format(d1);
		return t1;
	}
	
	public static Date getString2Date(String time) {
		return DateUtils.getStringToDate(time, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static String getShortTime(String time){
		Date   date   =   DateUtils.getStringToDate(time,"yyyy-MM-dd HH:mm:ss");
		return getTimestamp(date);
	}
	
	public static String getMessageTime(Date date) {
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM");
		SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("dd");
		Date nowDate = new Date(System.currentTimeMillis());
		int nowYear = Integer.valueOf(simpleDateFormat1.format(nowDate));
		int nowmonth = Integer.valueOf(simpleDateFormat2.format(nowDate));
		int nowday = Integer.valueOf(simpleDateFormat3.format(nowDate));

		int year = Integer.valueOf(simpleDateFormat1.format(date)); 
		int month = Integer.valueOf(simpleDateFormat2.format(date));
		int day = Integer.valueOf(simpleDateFormat3.format(date));
		int cha = 0;
		StringBuffer timey = new StringBuffer();
		cha = nowYear - year;

		if (cha > 0) {
			timey.append(new SimpleDateFormat("yyyy/MM/dd").format(date));
		} else {
			cha = nowmonth - month;
			if (cha > 0){
				timey.append(new SimpleDateFormat("yyyy/MM/dd").format(date));
			}else{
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
  
	public static String getTimestamp(Date   date) {
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM");
		SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("dd");

		Date nowDate = new Date(System.currentTimeMillis());
		int nowYear = Integer.valueOf(simpleDateFormat1.format(nowDate));
		int nowmonth = Integer.valueOf(simpleDateFormat2.format(nowDate));
		int nowday = Integer.valueOf(simpleDateFormat3.format(nowDate));

		int year = Integer.valueOf(simpleDateFormat1.format(date));
		int month = Integer.valueOf(simpleDateFormat2.format(date));
		int day = Integer.valueOf(simpleDateFormat3.format(date));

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
