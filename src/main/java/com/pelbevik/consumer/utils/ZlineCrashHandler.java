/*
 * Handles crashes as a process-wide uncaught exception handler reached through a lazily created
 * single instance. init stores a Context, remembers the previous default handler and installs this
 * one. On a crash, a new thread with a Looper prints the stack trace and, when DEBUGGER is true,
 * builds a report into log_info and mails it. Meanwhile the crashing thread waits and then kills
 * the process. mailShow reads the same log_info to offer a send-by-email dialog, so it needs a
 * prior report.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.NetWork;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZlineCrashHandler implements Thread.UncaughtExceptionHandler{
	private static ZlineCrashHandler  INSTANCE;
	private static String TAG = "ZlineCrasher";
	/**
	 * DEBUGGER gates report building and mailing. While it is false, the crash thread only prints
	 * the stack trace.
	 */
	private static boolean DEBUGGER= false;
	
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * log_info holds the most recent report text and stays null until initErrorMsg runs.
	 */
	private String log_info = null;
	
	private ZlineCrashHandler(){}
	
	public static ZlineCrashHandler getInstance(){
		if (INSTANCE==null){
			INSTANCE = new ZlineCrashHandler();
		}
		return INSTANCE;
	}
	
	/**
	 * init must run before a crash, because initErrorMsg and mailShow both use this context.
	 */
	public void init(Context context){
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// ZlineErrorInfoHandle returns false unconditionally, so control always reaches the else
		// branch. The 3-second sleep lets the reporting thread run before the process is killed.
		if (ZlineErrorInfoHandle(ex)  && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.d(TAG,e.getMessage());
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		
	}

	public boolean ZlineErrorInfoHandle(final Throwable ex) {
	new Thread(){

		@Override
		public void run(){
			// Looper.prepare gives the new thread a message queue. Looper.loop at the end keeps
			// the thread processing messages until the process dies.
			Looper.prepare();
		 Log.d(TAG, "------------ERROR----------------");
		 ex.printStackTrace();
		 try {
			if (DEBUGGER){
				initErrorMsg(ex);
				MailUtils.sendMail(log_info);
			 } 
		 } catch (Exception e) {
			
			e.printStackTrace();
		}
		
		 Looper.loop();
		}
	}.start();
	
	return false;
	}

	private void initErrorMsg(Throwable ex) throws IOException{
		
		log_info = "";
		// Each report line is "label: value"; missing stored values fall back to "未知".
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date  date = new Date();
		String dateStr = formater.format(date);
		String netState = new NetWork(context).getNetStatus();
		String user = new ZlineEditor(context).getExtra("user_phone","未知");
		String userToken = new ZlineEditor(context).getExtra("user_first_token","未知");
		String city = new ZlineEditor(context).getExtra("city","未知");
		// The address joins pre_addr and detail_addr, and either one falls back to "xxx" on its
		// own.
		String address = new ZlineEditor(context).getExtra("pre_addr","xxx") + new ZlineEditor(context).getExtra("detail_addr", "xxx");
		String systemVersion = Build.VERSION.RELEASE;
		log_info +="错误时间: "+dateStr+"\n";
		log_info += "用户联系方式: "+user+"\n";
		log_info += "用户标识(token): "+userToken+"\n";
		log_info += "用户坐在城市: "+city+"\n";
		log_info += "用户具体地址: "+address+"\n";
		log_info += "网络类型: "+netState+"\n";
		log_info += "Android版本: "+systemVersion+"\n";
		log_info += "APP版本: "+PackAgeInfoUtils.getVersionName(context)+"\n";
		log_info += "APP_CODE: "+PackAgeInfoUtils.getPackageName(context)+"";
		// The stack trace is printed into a StringWriter so it can be appended to log_info as
		// text.
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.flush();
		writer.flush();
	    log_info += "\n 具体错误: \n" + writer.toString();
	    printWriter.close();
		writer.close();
		
	}
	
	public void mailShow(){
		final NormalAlertDialog alertDialog = new NormalAlertDialog(context);
		alertDialog.setMessageContent("是否上报此次错误信息?");
		alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
			    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"dev1@mail.example","dev2@mail.example"});
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, "SAMPLE_APP_ANDROID_ERROR_INFO");
				intent.putExtra(Intent.EXTRA_TEXT, log_info);
				// The chooser lets the user pick a mail client, and the body is log_info, which is
				// null if no report was built.
				context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
			}
		});
		
		alertDialog.setCancelClickListener(new NormalAlertDialog.onClickCancelListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog and ends the process, while confirm leaves the dialog
				// open.
				alertDialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		
		alertDialog.show();
	}
	
	
	
}
