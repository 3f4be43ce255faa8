/*
 * Static logger that writes to the Android log and appends each message as a line to a dated file
 * under logDir. Every public method goes through log, which filters by the configured level and
 * then calls writeToFile. delFile removes the file for the day dayOffset days back. All settings
 * are private static fields with no setters, so the defaults shown apply.
 */
package vallavia.cenmapsdk.android.location;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyLog {
	/**默认日志输出*/
	private static Boolean enabled = true;
	/**默认日志写入文件*/
	private static Boolean fileEnabled = true ;
	/**默认输出等级*/
	private static char level = 'v';
	/**默认目录*/
	private static String logDir = "/sdcard/";
	/**默认时间偏移量*/
	private static int dayOffset = 0;
	/**默认文件名*/
	private static String logFileName = "SDK.txt";
	
	/**格式化输入文件*/
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**格式化输入文件*/
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/*根据dayOffset获取日期*/
	private static Date getOffsetDate(){
		Date date = new Date();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		// Calendar is lenient by default, so subtracting past the first of the month rolls back
		// into the previous month.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)-dayOffset);
		return calendar.getTime();
	}
	
	/**输出日志*/
	private static void log(String tag,String msg,char level){
		if(enabled){
			// With level 'v' every call passes, and 'i' calls also pass at level 'd'. Any call
			// that matches no branch goes to Log.v, so at level 'e' a warning still appears as
			// verbose.
			if('e' == level && ('e' == MyLog.level || 'v'==MyLog.level)){
				Log.e(tag, msg);
			}else if('w' == level && ('w' == MyLog.level || 'v'==MyLog.level)){
				Log.w(tag, msg);
			}else if('d' == level && ('d' == MyLog.level || 'v'==MyLog.level)){
				Log.d(tag, msg);
			}else if('i' == level && ('d' == MyLog.level || 'v'==MyLog.level)){
				Log.i(tag, msg);
			}else{
				Log.v(tag, msg);
			}
			// File writes depend only on fileEnabled, not on the level filter.
			if(fileEnabled){
				//写入文件
				writeToFile(String.valueOf(level),tag,msg);
			}
		}
	}
	/**写入文件*/
	private static void writeToFile(String level,String tag,String msg){
		Date date = new Date();
		String dateStr = dateFormat.format(date);
		String timeStr = timeFormat.format(date);
		
		//日志内容
		String str = timeStr + "    "+ level + "    " + tag + "    " + msg;
		
		//日志文件
		File file = new File(logDir,dateStr + logFileName);
		
		FileWriter fw;
		try {
			// true opens the file in append mode, so earlier lines stay.
			fw = new FileWriter(file,true);
			BufferedWriter writer = new BufferedWriter(fw);
			
			try {
				//写日志内容
				writer.write(str);
				//换行
				writer.newLine();
			} finally {
				//关闭输入缓冲流
				writer.close();
			}
			//关闭文件输入流
			fw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**删除日志文件*/
	public static void delFile(){
		
		String dateStr = dateFormat.format(getOffsetDate());
		
		//日志文件
		File file = new File(logDir,dateStr + logFileName);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**以级别为 debug 输出日志*/
	public static void d(String tag, Object msg) { 
		// Each Object overload calls toString, so a null msg throws NullPointerException.
		log(tag , msg.toString(),'d');
	}
	
	/**以级别为 debug 输出日志*/
	public static void d(String tag, String msg) { 
		log(tag , msg, 'd'); 
	}
	
	/**以级别为 error 输出日志*/
	public static void e(String tag, Object msg) {
		log(tag , msg.toString(),'e');
	}
	/**以级别为 error 输出日志*/
	public static void e(String tag, String msg) {
		log(tag , msg, 'e');
	}
	
	/**以级别为 info 输出日志*/
	public static void i(String tag, Object msg) {
		log(tag , msg.toString(),'i');
	}
	
	/**以级别为 info 输出日志*/
	public static void i(String tag, String msg) {
		log(tag , msg, 'i');
	}
	
	/**以级别为 verbose 输出日志*/
	public static void v(String tag, Object msg) { 
		log(tag , msg.toString(),'v');
	}
	
	/**以级别为 verbose 输出日志*/
	public static void v(String tag, String msg) { 
		log(tag , msg,'v');
	}
	
	/**以级别为 warn 输出日志*/
	public static void w(String tag, Object msg) { 
		log(tag , msg.toString(),'w');
	}
	/**以级别为 warn 输出日志*/
	public static void w(String tag, String msg) { 
		log(tag , msg, 'w');
	} 

}
