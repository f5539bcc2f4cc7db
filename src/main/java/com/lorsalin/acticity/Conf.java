/*
 * Holds one public string constant, TAG, for other classes to share.
 */
package com.lorsalin.acticity;

public class Conf {
    public static final String TAG ="Baidu Mobstat";
    
    
}
