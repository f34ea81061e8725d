/*
 * Plain holder for one appointment row. Every value, status included, is a String, so checks need
 * equals, e.g. "1".equals(getStatus()). sick and status_name can be set but have no getter in this
 * class.
 */
package com.obtenex.android.entity;

/**
 * 预约条目
 */
public class Yitem {

	/**
	 * id and oid are stored side by side; neither is derived from the other here.
	 */
	private String id;
	private String oid;
	private String m_name;
	private String m_pic;
	private String sex;
	private String age;
	private String sick;
	private String start_time;
	private String status;
	private String status_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getM_name() {
		return m_name;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public String getM_pic() {
		return m_pic;
	}

	public void setM_pic(String m_pic) {
		this.m_pic = m_pic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setSick(String sick) {
		this.sick = sick;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}
}
