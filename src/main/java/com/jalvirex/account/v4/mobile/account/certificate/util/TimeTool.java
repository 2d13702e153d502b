/*
 * Date and time helpers that compare, shift and format strings in the "yyyy-MM-dd HH:mm:ss" and
 * "yyyy-MM-dd" shapes, logging errors through Android's Log. No fields are kept: each call creates
 * its own SimpleDateFormat and Calendar in the default time zone and locale. The two comparison
 * methods log parse errors and keep going with the current time in the affected calendar. The
 * relative-time formatter returns null on failure, and the hand-split parsers getDayOfWeek and
 * dateAdd(String) throw on malformed text.
 */
package com.jalvirex.account.v4.mobile.account.certificate.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间相关操作
 *
 */
public class TimeTool {

    /**
     * 比较日期
     * @param t1 时间1
     * @param t2 时间2
     * @return int
     */
    public static int compareDate(String t1,String t2) {
        int now_time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both calendars hold the current time until set; an unparsable t1 leaves both at now and
        // returns 0, and an unparsable t2 alone compares t1 with now.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(sdf.parse(t1));
            c2.setTime(sdf.parse(t2));
        } catch (ParseException e) {
            Log.e("比较日期出错",e.getMessage());
        }

        // Sign follows order: negative if t1 is earlier, zero if equal, positive if later.
        now_time = c1.compareTo(c2);
        return now_time;
    }

    /**
     * 添加时间
     * @param start_date 时间1
     * @param field_count 添加时间数量
     * @param field Calendar 字段，如 Calendar.YEAR、Calendar.MONTH、Calendar.DATE
     * @param flag flag为true返回时分秒，反之不返回时分秒
     * @return String
     */
    @SuppressWarnings("deprecation")
    public static String dateAdd(Date start_date,int field,int field_count,boolean flag){
        String start_datetime = "";
        String pattern = "";
        // flag affects only the printed pattern; hours still enter the calendar, so 23:00 plus 2
        // HOUR with flag false prints the following date.
        if (flag) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }else {
            pattern = "yyyy-MM-dd";
        }

        SimpleDateFormat date_format = new SimpleDateFormat(pattern);

        // Date.getYear() 从1900起算，getDate() 为月中的日
        Calendar calendar = new GregorianCalendar(start_date.getYear() + 1900,start_date.getMonth(),start_date.getDate(),start_date.getHours(),start_date.getMinutes(),start_date.getSeconds());
        // Milliseconds were lost when the calendar was built from second-level fields; add
        // normalizes overflow, so Jan 31 plus 1 MONTH clamps to February's last day, and negative
        // counts move backwards.
        calendar.add(field,field_count);
        start_datetime = date_format.format(calendar.getTime());
        return start_datetime;
    }

    /**
     * 比较日期
     * @param start_date 时间1
     * @param end_date 时间2
     * @return 时间1早于时间2时返回true
     */
    public static boolean dateCompare(String start_date,String end_date){
        int compare=-1;
        SimpleDateFormat simpleFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If a parse fails, that calendar stays at the current time.
        Calendar calendar1=Calendar.getInstance();
        Calendar calendar2=Calendar.getInstance();
        //将字符转换成Calendar类型
        try {
            calendar1.setTime(simpleFormat.parse(start_date));
            calendar2.setTime(simpleFormat.parse(end_date));
        } catch (ParseException e) {
            Log.e("比较日期出错",e.getMessage());
        }
        //利用Calendar的compare方法比较
        compare=calendar1.compareTo(calendar2);
        // True only for a strictly earlier start; equal or later starts return false, and every
        // branch writes an error-level log.
        if(compare==0){
            //日期相同
            Log.e("c1相等c2", "-------");
            return false;
        }else if(compare<0){
            //calendar1时间在calendar2时间之前
            Log.e("c1小于c2", "-------");
            return true;
        }else{
            //calendar1时间在calendar2时间之后
            Log.e("c1大于c2", "-------");
            return false;
        }
    }

    /**
     * * 格式化日期
     * @param params 要转化的日期字符串
     * @return String
     */
    public static String dateFormatTool(String params){
        String returnValue = null;
        String curTime=null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Round-tripping now through the formatter strips milliseconds, so the difference
            // below is in whole seconds.
            curTime = formatter.format(new Date(System.currentTimeMillis()));// 系统当前时间

            Date date = formatter.parse(params);

            // Because of the absolute value, a time 90 seconds in the future also gives 90 / 60 =
            // 1 and "1分钟前".
            long longTime=Math.abs(formatter.parse(curTime).getTime() - date.getTime())/1000;

            // Each bucket divides by its unit: 7200 s gives "2小时前", exactly 604800 s gives "7天前",
            // and longer gaps return params as given.
            if(longTime==0){//刚刚
                returnValue="刚刚";
            }else if(longTime>0 && longTime <60){//秒前
                returnValue=new StringBuffer(Long.toString(longTime)).append("秒前").toString();
            }else if(longTime>=60 && longTime <3600){//分钟前
                returnValue=new StringBuffer(Long.toString(longTime/60)).append("分钟前").toString();
            }else if(longTime>=3600 && longTime <86400){//小时前
                returnValue=new StringBuffer(Long.toString(longTime/3600)).append("小时前").toString();
            }else if(longTime>=86400 && longTime <= 604800){//天前
                returnValue=new StringBuffer(Long.toString(longTime/86400)).append("天前").toString();
            }else if(longTime > 604800 ){//时间戳
                returnValue=params;
            }

        } catch (Exception e) {
            // Parse errors end here and null is returned.
            Log.e("TimeTool.dateFormatTool", e.getMessage());
        }

        return returnValue;
    }

    /**
     * 获取当前日期加我传进来的时间得到完整系统时间
     * @param temp_time 要传的时间
     * @return String
     */
    public static String getDate(String temp_time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(System.currentTimeMillis());
        // temp_time is appended unchecked after today's date and a space; "08:30:00" gives a full
        // date-time, and null appends "null".
        String curTime = sdf.format(d)+" " + temp_time;// 系统当前时间
        return curTime;
    }

    /**
     * 获取n天前的系统时间
     * @param temp_time 未使用
     * @param add_year_value 要减去的天数
     * @return String
     */
    public static String getDatetime(String temp_time,int add_year_value ){
        String curTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // temp_time is unused; add_year_value days on Calendar.DATE are subtracted from now, a
            // negative value gives a future time, and an exception yields null.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE,-add_year_value);  //当前时间减去add_year_value天，即add_year_value天前的时间
            curTime = sdf.format(calendar.getTime()).toString().trim();
        } catch (Exception e) {
            Log.e("TimeTool.getStatetime", e.getMessage());
            curTime = null;
        }
        return curTime;
    }


    /**
     * 获取当前日期是星期几<br>
     * @param strDate
     * @return 当前日期是星期几
     */
    public static int getDayOfWeek(String strDate) { // 注意类型
        // The day token is cut at the first space, so both "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss"
        // work; bad numbers or too few dash pieces throw.
        Integer Year = Integer.valueOf(strDate.split("-")[0]);
        Integer Month = Integer.valueOf(strDate.split("-")[1]);
        Integer Day = Integer.valueOf(strDate.split("-")[2].split(" ")[0]);
        // Month - 1 converts to Calendar's zero-based months; leniency rolls overflow, e.g. month
        // 13 to January of the next year.
        GregorianCalendar gc = new GregorianCalendar(Year, Month - 1, Day);
        // Returns Calendar.DAY_OF_WEEK, where 1 is SUNDAY and 7 is SATURDAY.
        int flag = gc.get(Calendar.DAY_OF_WEEK);
        return (flag);
    }

    /**
     * 获取n天前的系统时间
     * @param count 要减去的天数
     * @return String
     */
    public static String getStatetime(int count){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // count days are subtracted from now; any exception returns null.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE,-count);  //当前时间减去count天，即count天前的时间
            return sdf.format(calendar.getTime()).toString().trim();
        } catch (Exception e) {
            Log.e("TimeTool.getStatetime", e.getMessage());
            return null;
        }
    }

    /**
     * 添加时间
     * @param start_date 时间1
     * @param field_count 添加时间数量
     * @param field Calendar 字段，如 Calendar.YEAR、Calendar.MONTH、Calendar.DATE
     * @param flag flag为true返回时分秒，反之不返回时分秒
     * @return String
     */
    public static String dateAdd(String start_date,int field,int field_count,boolean flag){
        String start_datetime = "";
        String pattern = "";

        if (flag) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }else {
            pattern = "yyyy-MM-dd";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // The input must begin "yyyy-MM-dd"; the day is the third dash piece up to the first
        // space.
        Integer Year = Integer.valueOf(start_date.split("-")[0]);
        Integer Month = Integer.valueOf(start_date.split("-")[1]);
        Integer Day = Integer.valueOf(start_date.split("-")[2].split(" ")[0]);

        Integer Hour = 0;
        Integer Minute = 0;
        Integer Second = 0;

        // flag true requires a time part: hour lies between the first space and first colon,
        // minute and second are the second and third colon pieces.
        if (flag) {
            Hour = Integer.valueOf(start_date.split(" ")[1].split(":")[0]);
            Minute = Integer.valueOf(start_date.split(":")[1]);
            Second = Integer.valueOf(start_date.split(":")[2]);
        }

        Calendar calendar = null;

        if (flag) {
            calendar = new GregorianCalendar(Year,Month-1,Day,Hour,Minute,Second);
        }else {
            // flag false ignores any time and starts at midnight.
            calendar = new GregorianCalendar(Year,Month-1,Day);
        }


        // "...-12-31 23:59:30" plus 45 SECOND with flag true crosses into the next year and prints
        // "...-01-01 00:00:15".
        calendar.add(field,field_count);

        start_datetime = sdf.format(calendar.getTime());

        return start_datetime;
    }
}
