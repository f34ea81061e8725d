package com.tortaren.bean;

/**
 * 详情接口返回的整体数据 {status, info, data}
 */
public class AddDetailBean {

	private Data data;

	public Data getData() {
		return data;
	}
}
