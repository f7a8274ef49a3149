/*
 * Single-method callback that receives a tag string when called.
 */
package com.miralor.utils;

public interface WebViewJavaScriptFunction {
     public void onJsFunctionCalled(String tag);
     
}
