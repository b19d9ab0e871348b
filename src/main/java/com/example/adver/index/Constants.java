/*
 * Holds a single public string constant that other code in the package can read.
 */
package com.example.adver.index;

public class Constants {
    // 广告联盟分配给本应用的APPID（占位值，请替换为账号自己的APPID）
    public static final String APPID = "1000000001";
}
