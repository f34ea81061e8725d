/*
 * Plain holder for the signed-in doctor's profile, with every field kept as a String. That
 * includes counts such as req_num and new_msg_num, so callers must parse them before any
 * arithmetic. Constant.userInfo is a static slot of this type. Some fields, such as idcard,
 * mobile, street, licence_code and invite_code, have setters but no getters in this class.
 */
package com.obtenex.android.entity;

/**
 * 登录医生的个人资料（getuserinfo）
 */
public class UserInfo {

	/**
	 * Ids are Strings, so comparisons need equals rather than ==.
	 */
	private String id;
	private String truename;
	private String sex;
	private String birthday;
	private String idcard;
	private String mobile;
	private String pic;
	/**
	 * area_ids and area_names are independent strings; nothing here checks that they match in
	 * count or order.
	 */
	private String area_ids;
	private String area_names;
	private String company;
	private String department;
	private String job_pos;
	private String work_tel;
	private String street;
	private String licence_code;
	private String desc;
	private String goodat;
	/**
	 * Integer.parseInt throws NumberFormatException on a null, empty or non-numeric count, so
	 * guard before parsing req_num or new_msg_num.
	 */
	private String req_num;
	private String new_msg_num;
	private String invite_code;
	private String invite_from;
	private String account;
	private String total_accunt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getArea_ids() {
		return area_ids;
	}

	public void setArea_ids(String area_ids) {
		this.area_ids = area_ids;
	}

	public String getArea_names() {
		return area_names;
	}

	public void setArea_names(String area_names) {
		this.area_names = area_names;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJob_pos() {
		return job_pos;
	}

	public void setJob_pos(String job_pos) {
		this.job_pos = job_pos;
	}

	public String getWork_tel() {
		return work_tel;
	}

	public void setWork_tel(String work_tel) {
		this.work_tel = work_tel;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setLicence_code(String licence_code) {
		this.licence_code = licence_code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGoodat() {
		return goodat;
	}

	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}

	public String getReq_num() {
		return req_num;
	}

	public void setReq_num(String req_num) {
		this.req_num = req_num;
	}

	public String getNew_msg_num() {
		return new_msg_num;
	}

	public void setNew_msg_num(String new_msg_num) {
		this.new_msg_num = new_msg_num;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getInvite_from() {
		return invite_from;
	}

	public void setInvite_from(String invite_from) {
		this.invite_from = invite_from;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTotal_accunt() {
		return total_accunt;
	}

	public void setTotal_accunt(String total_accunt) {
		this.total_accunt = total_accunt;
	}
}
