package com.pelbevik.consumer.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

/**
 * 类名：HandlerManager
 * 功    能：Handler管理器
 *
 */
public class HandlerManager {

	/** log tag */
	public static final String TAG = HandlerManager.class.getSimpleName();
	
	/** 管理handler */
	public static HashMap<String, Handler> handlerMap = new HashMap<String, Handler>();
	
	/**
	 * 
	 * 名      称  :  registerHandler
	 * 功         能:   注册Handler
	 * 参          数:   className handler名称
	 * 参          数:   handler 实例
	 * 返  回  值   :   void    返回类型
	 * 语          法  :   void
	 */
	public static void registerHandler(String className,Handler handler){
		// A second registration under the same name replaces the earlier handler, and the map
		// keeps the handler reachable until unregisterHandler is called.
		handlerMap.put(className, handler);
	}
	
	/**
	 * 
	 * 名      称  :  unregisterHandler
	 * 功         能:   解除绑定的Handler实例
	 * 参          数:   className 
	 * 返  回  值   :   void    返回类型
	 * 语          法  :   void
	 */
	public static void unregisterHandler(String className){
		// Removing a name that was never registered does nothing.
		handlerMap.remove(className);
	}
	
	/**
	 * 
	 * 名      称  :  sendMessage
	 * 功         能:   发送消息
	 * 参          数:   className Handler名称
	 * 参          数:   msg  消息
	 * 返  回  值   :   void    返回类型
	 * 语          法  :   void
	 */
	public static void sendMessage(String className,Message msg){
		// With no handler under className, the message is not delivered; it is only logged and
		// dropped.
		Handler handler = handlerMap.get(className);
		if(handler != null){
			handler.sendMessage(msg);
		}else{
			Log.d(TAG, "sendMessage--->handler不存在,请先调用registerHandler方法绑定");
		}
	}
	
	/**
	 * 
	 * 名      称  :  sendEmptyMessage
	 * 功         能:   发送消息
	 * 参          数:   className Handler名称
	 * 参          数:   what
	 * 返  回  值   :   void    返回类型
	 * 语          法  :   void
	 */
	public static void sendEmptyMessage(String className,int what){
		Handler handler = handlerMap.get(className);
		if(handler != null){
			handler.sendEmptyMessage(what);
		}else{
			Log.d(TAG, "sendEmptyMessage--->handler不存在,请先调用registerHandler方法绑定");
		}
	}
}
