/*
 * Holds one detail record as String fields exposed through getters only; nothing in the class
 * writes them, so an instance keeps whatever values it was built or deserialized with.
 */
package com.tortaren.bean;

import java.io.Serializable;

/**
 * 加号/预约/咨询详情数据
 */
public class Data implements Serializable {

	/**
	 * Fixed at 1, so serialized records stay compatible with this class only while its fields stay
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String sex;
	private String age;
	private String addnum_num;
	private String preorder_num;
	private String msg_num;
	private String content;
	private String m_pic;
	private String mobile;
	private String oid;
	private String addtime;
	private String recontent;
	private String member_id;

	public String getM_name() {
		return m_name;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getAddnum_num() {
		return addnum_num;
	}

	public String getPreorder_num() {
		return preorder_num;
	}

	public String getMsg_num() {
		return msg_num;
	}

	public String getContent() {
		return content;
	}

	public String getM_pic() {
		return m_pic;
	}

	public String getMobile() {
		return mobile;
	}

	public String getOid() {
		return oid;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getRecontent() {
		return recontent;
	}

	public String getMember_id() {
		return member_id;
	}
}
