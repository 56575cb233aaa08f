/*
 * Formats timestamps given in seconds, either with a caller's SimpleDateFormat pattern or as an
 * elapsed-time phrase built from string resources. dateDiff splits the gap between now and the
 * timestamp into whole units and returns the first non-zero one in a fixed order.
 */
package com.mellelia.ue.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mellelia.ue.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * Only DAY alters dateDiff; any other minFormat value runs the full week, day, hour, minute
	 * cascade.
	 */
	public static final int DAY = 1;
	public static final int HOUR = 2;
	public static final int MIN = 3;
	
	public static String fromatDate(long time,String format){
		// Seconds to milliseconds; time is a long, so the product cannot overflow int.
		Date date = new Date(1000*time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
    /**
     * 获取指定时间（秒）距今的间隔描述
     */
    public static String dateDiff(Context context,long time,int minFormat) {
    	Date d = new Date(1000*time);
    	SimpleDateFormat sdf_m = new SimpleDateFormat("MM-dd");
    	SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy-MM-dd");
        long diff;
        long day;
        long hour;
        long min;
        long week;
        long month;
        long year;
        long nDay = 1000 * 60 * 60 * 24;// 一天毫秒数
        long nWeek = nDay * 7;
        long nHour = 1000 * 60 * 60;// 一小时毫秒数
        long nMin = 1000 * 60;// 一分钟毫秒数
        long nMonth = nDay * 30;
        long nYear = nMonth * 12;
        diff = new Date().getTime() - d.getTime();
        day = diff / nDay;// 计算差多少天
        hour = diff % nDay / nHour;// 计算差多少小时
        min = diff % nDay % nHour / nMin;// 计算差多少分钟
        week = diff / nWeek;//周差
        month = diff / nMonth;//月差
        year = diff / nYear;//年差

        // Counts elapsed 24-hour blocks, not calendar days: 23 hours ago across midnight still
        // gives diff_today.
        if (minFormat==DAY){
        	if(day!=0){
        		return day + context.getString(R.string.diff_day);
        	}
        	return context.getString(R.string.diff_today);
        }
        
        // Example: 8 days back gives week 1 and day 8, so "1" plus diff_week; 12 days back gives
        // the full yyyy-MM-dd date.
        if(week!=0){
        	if(week<=1&&day<10){
        		return week + context.getString(R.string.diff_week);
        	}
        	if(day>=10){
        		return sdf_y.format(d);
        	}
        	return sdf_m.format(d);
        }
        
        // Under 7 days: 3 days 5 hours gives "3" plus diff_day, 2 hours 40 minutes gives "2" plus
        // diff_hour, and under a minute gives now.
        if(day!=0){
        	return day + context.getString(R.string.diff_day);
        }
        if(hour!=0){
        	return hour + context.getString(R.string.diff_hour);
        }
        if(min!=0){
        	return min + context.getString(R.string.diff_min);
        }
        return context.getString(R.string.now);
    }
}
