/*
 * Wraps fastjson so a null parse result throws like malformed text, letting one catch handle both.
 */
package com.lorrara.LorraRaTec.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * 解析服务器返回的数据
 */
public class ResultUtils {

    /**
     * 同JSON.parseObject，但空的返回（fastjson解析为null）也抛出JSONException，与无法解析的返回一样处理
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        T result = JSON.parseObject(text, clazz);
        if (result == null) {
            throw new JSONException("empty answer");
        }
        return result;
    }
}
