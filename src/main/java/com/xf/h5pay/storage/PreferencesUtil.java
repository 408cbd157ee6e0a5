/*
 * Stores, reads and removes single values in the private "xfsdk_data" preferences file. The typed
 * accessor is chosen from the runtime type of the value or of the default. Writes go through
 * ApplyCompat, which uses apply when the Editor class has it and commit otherwise.
 */
package com.xf.h5pay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesUtil {
	public static void putValue(Context context, String key,Object value){
		SharedPreferences.Editor prefs = context.getSharedPreferences("xfsdk_data", Context.MODE_PRIVATE).edit();
		
		if (value instanceof String) {
			
			prefs.putString(key,(String)value);
		}else if (value instanceof Integer) {
			prefs.putInt(key,(Integer)value);
		}else if (value instanceof Boolean) {
			prefs.putBoolean(key,(Boolean)value);
		}else if (value instanceof Float) {
			prefs.putFloat(key,(Float)value);
		}else if (value instanceof Long) {
			prefs.putLong(key,(Long)value);
		}else{
			// Any other type is saved as its string form, so putValue(ctx, "k", 1.5d) stores
			// "1.5", which must be read back with a String default.
			prefs.putString(key,value.toString());
		}
		
		ApplyCompat.applyOrCommit(prefs);
	}
	
	public static void removeValue(Context context, String key){
		SharedPreferences.Editor prefs = context.getSharedPreferences("xfsdk_data", Context.MODE_PRIVATE).edit();
		
		prefs.remove(key);
		ApplyCompat.applyOrCommit(prefs);
	}
	
	public static Object getValue(Context context, String key,Object dValue){
		SharedPreferences prefs = context.getSharedPreferences("xfsdk_data", Context.MODE_PRIVATE);
		Object value = null;
		
		// The default's type picks the getter, and SharedPreferences throws ClassCastException
		// when the stored value has another type. A default of an unlisted type returns null.
		if (dValue instanceof String) {
			value = prefs.getString(key,(String)dValue);
		}else if (dValue instanceof Integer) {
			value = prefs.getInt(key,(Integer)dValue);
		}else if (dValue instanceof Boolean) {
			value = prefs.getBoolean(key,(Boolean)dValue);
		}else if (dValue instanceof Float) {
			value = prefs.getFloat(key,(Float)dValue);
		}else if (dValue instanceof Long) {
			value = prefs.getLong(key,(Long)dValue);
		}
		
		return value;
	}
	
	// Uses apply() through reflection when it exists, otherwise falls back to commit()
	private static class ApplyCompat{
		/**
		 * Resolved once, when the nested class is first used, rather than on every write.
		 */
		private static final Method APPLY_METHOD=loadApplyMethod();

		private static Method loadApplyMethod(){
			Method m=null;
			try {
				m=SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}
			return m;
		}

		public static void applyOrCommit(SharedPreferences.Editor editor){
			try {
				if(APPLY_METHOD!=null){
					APPLY_METHOD.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// Also reached when the reflective call fails, so each edit is saved either way.
			editor.commit();
		}
	}
}
