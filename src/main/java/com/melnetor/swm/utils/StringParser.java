/*
 * Converts strings to numbers, returning a default instead of throwing.
 */
package com.melnetor.swm.utils;

import android.text.TextUtils;

public class StringParser {
    public static int toInt(String txt,int def){
        if (TextUtils.isEmpty(txt))
            return def;
        try{
            return Integer.parseInt(txt);
        }catch(Exception ex){
        }
        // Non-integer text is parsed as a float and truncated, e.g. "3.7" gives 3, while
        // unparsable text gives def.
        return (int)toFloat(txt,def);
    }
    
    public static int toInt(String txt){
        return toInt(txt,0);
    }
    
    public static float toFloat(String txt,float def){
        if (TextUtils.isEmpty(txt))
            return def;
        try{
            return Float.parseFloat(txt);
        }catch(Exception ex){
        }
        return def;
    }
    
    public static float toFloat(String txt){
        return toFloat(txt,0);
    }
}
