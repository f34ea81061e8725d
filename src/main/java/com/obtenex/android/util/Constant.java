package com.obtenex.android.util;

import com.obtenex.android.entity.UserInfo;

/**
 * 全局数据
 */
public class Constant {

	// 当前登录医生的资料，未登录或未加载时为null
	public static UserInfo userInfo;
}
