package com.lorrara.net.method;

import android.content.Context;

import com.lorrara.net.HttpUtils;
import com.lorrara.net.HttpUtils.OnConnectionListerner;

import java.util.HashMap;
import java.util.Map;

/**
 * 教师接口：教师资料、钱包、学生、课程
 */
public class TecHttpApi {
}
