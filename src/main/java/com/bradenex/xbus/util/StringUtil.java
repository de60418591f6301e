package com.bradenex.xbus.util;

/**
 * 
 * 类名称：StringUtil 
 * 类描述：操作String工具类
 *
 */
public class StringUtil {

    /**
     * 
     * @Title: isGB2312 
     * @Description: 判断是否是中文
     * @return boolean
     */
    public static boolean isGB2312(String str) {
        // True whenever the platform default encoding yields more bytes than chars, so any
        // multibyte character counts, not only GB2312; the result depends on the default charset.
        if (str.getBytes().length != str.length()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * @Title: toUpperCase 
     * @Description: 转大写
     * @return String
     */
    public static String toUpperCase(String str) {
        // Trims after case conversion; a null argument throws.
        return str.toString().toUpperCase().trim();
    }
    
    /**
     * 
     * @Title: toLowerCase 
     * @Description: 转小写
     * @return String
     */
    public static String toLowerCase(String str) {
        return str.toString().toLowerCase().trim();
    }
}
