/*
 * Turns a JSON string into an instance of the given class through one shared Gson.
 */
package com.tortaren.json;

import android.text.TextUtils;

import com.google.gson.Gson;

public class GsonManager {
          private static Gson gson=new Gson();
          public static <T> T getTbean(Class<T> t,String json){
        	  // Null or empty JSON yields null.
        	  if(TextUtils.isEmpty(json)){
        		  return null;
        	  }
        	  return gson.fromJson(json, t);
          }
}
