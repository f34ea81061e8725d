/*
 * Holds a status, an info text and a list of PatientBean items, all exposed through getters only.
 */
package com.tortaren.bean;

import java.util.List;

/**
 * 检查项目列表接口返回的整体数据 {status, info, data:[...]}
 */
public class AdjuseCheckBean {

	private String status;
	private String info;
	private List<PatientBean> data;

	public String getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public List<PatientBean> getData() {
		return data;
	}
}
