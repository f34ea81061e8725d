/*
 * Item with id, name and sex, plus the isblog flag read by isIsblog and set by setIsblog; sex can
 * be set but is never read here.
 */
package com.tortaren.bean;

/**
 * 检查项目/服务项目
 */
public class PatientBean {

	private String id;
	private String name;
	private String sex;
	// 是否选中（本地使用）
	private boolean isblog;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isIsblog() {
		return isblog;
	}

	public void setIsblog(boolean isblog) {
		this.isblog = isblog;
	}
}
