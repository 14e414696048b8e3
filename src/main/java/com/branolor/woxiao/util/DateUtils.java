package com.branolor.woxiao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类<br>
 * <br>
 * yyyy-MM-dd HH:mm:ss 年-月-日 小时:分钟:秒 <br>
 * yyyy-MM-dd 年-月-日 <br>
 * yyyy/MM/dd HH:mm:ss 年/月/日 小时:分钟:秒 <br>
 * yyyy/MM/dd 年/月/日
 * 
 * 
 */
public class DateUtils {

	/**
	 * 获取当前时间<br>
	 * <br>
	 * 
	 * @param pattern
	 *            日期格式
	 * @return 时间
	 */
	public static String getCurrentDateTime(String pattern) {
		// A new formatter on each call means no SimpleDateFormat is shared, since that class is
		// not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	/**
	 * 时间格式转换<br>
	 * <br>
	 * 
	 * @param strDate
	 *            时间
	 * @return 日期
	 */
	public static Date getStringToDate(String strDate) {
		// The no-argument formatter uses the default locale's short pattern, so input must match
		// it. Unparseable input returns the current time.
		SimpleDateFormat formatter = new SimpleDateFormat();
		Date strtodate = null;
		try {
			strtodate = formatter.parse((strDate.toString()).trim());
		} catch (ParseException e) {
			e.printStackTrace();
			strtodate = new Date();
		}
		return strtodate;
	}

	/**
	 * 时间格式转换<br>
	 * <br>
	 * 
	 * @param strDate
	 *            时间(yyyy-MM-dd)
	 * @return 日期
	 */
	public static Date getStringToShortDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date strtodate = null;
		try {
			// Any parse failure returns the current date, so callers cannot tell bad input from
			// today.
			strtodate = formatter.parse((strDate.toString()).trim());
		} catch (ParseException e) {
			strtodate = new Date();
		}
		return strtodate;
	}

	/**
	 * 时间格式转换<br>
	 * <br>
	 * 
	 * @param stringDate
	 *            时间(yyyy-MM-dd HH:mm:ss)
	 * @param pattern
	 *            日期格式(如:yyyy-MM-dd)<br>
	 * @return 日期
	 */
	public static Date getStringToDate(String stringDate, String pattern) {

		// A dash at index 0 also counts as missing. Compact input is taken as yyyyMMdd plus the
		// rest: "20121212 10:00:00" becomes "2012-12-12 10:00:00". Input shorter than eight
		// characters throws StringIndexOutOfBoundsException.
		if (stringDate.indexOf("-") <= 0) {
			// 如果没有 - 分隔符加上 2012-12-12 中 - 号,方便转换
			String dashed = stringDate.substring(0, 4) + "-";
			dashed += stringDate.substring(4, 6) + "-";
			dashed += stringDate.substring(6, 8);
			stringDate = dashed + stringDate.substring(8, stringDate.length());
		}

		// pattern must match the dashed form built above.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date strtodate = null;
		try {
			strtodate = formatter.parse((stringDate.toString()).trim());
		} catch (ParseException e) {
			e.printStackTrace();
			strtodate = new Date();
		}
		return strtodate;
	}

	/**
	 * 日期格式转换成String类型(自己定义格式) <br>
	 * <br>
	 * 
	 * @param strDate
	 *            时间(yyyy-MM-dd HH:mm:ss)
	 * @param pattern
	 *            日期格式(如:yyyy-MM-dd)
	 * @return 时间
	 */
	public static String getDateToString(String strDate, String pattern) {
		if (strDate.indexOf("-") <= 0) {
			// 如果没有 - 分隔符加上 2012-12-12 中 - 号,方便转换
			String dashed = strDate.substring(0, 4) + "-";
			dashed += strDate.substring(4, 6) + "-";
			dashed += strDate.substring(6, 8);
			strDate = dashed + strDate.substring(8, strDate.length());
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		try {
			// Parse and format use the same pattern. Parsing reads only a matching prefix, so
			// "2012-12-12 10:00:00" with "yyyy-MM-dd" gives "2012-12-12".
			strDate = formatter.format(formatter.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
			// On failure the current time is returned in this pattern instead.
			strDate = formatter.format(new Date());
		}
		return strDate;
	}

	/**
	 * 时间格式转换
	 * 
	 * @param date
	 *            日期时间
	 * @param pattern
	 *            日期格式(如:yyyy-MM-dd)
	 * @return 指定时间String格式
	 */
	public static String getDateToString(Date date, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public static Date getNowDate() {
		Calendar c = Calendar.getInstance();// 日期操作类
		return c.getTime();
	}

}
