/*
 * Keeps app-wide shared objects in a static map that onCreate creates, so the add, get, delete and
 * clear helpers work only after onCreate has run.
 */
package com.tl.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
    public static Map<String,Object> map;

    public void onCreate() {// 此方法是在应用程序创建的时候执行的
    	map=new HashMap<String,Object>();
        super.onCreate();
    }
    public void addData(String key,Object value){
    	map.put(key, value);
    }
    public void deleteData(String key){
    	if(map.containsKey(key))
    		map.remove(key);
    }
    public void clearData(){
    	map.clear();
    }
    /**
     * Returns null both for a key that is absent and for a key stored with a null value.
     */
    public Object getData(String key){
    	if(map.containsKey(key))
    		return map.get(key);
    	else
    		return null;
    }
}
