package com.fentetor.tiaoshishop.model;

/**
 * A goods sub-category (cate_*) under a parent (pid, pname); parsed with fastjson, with Gson (in a
 * product's details) and built by hand.
 */
public class CategoryModel {

	private String cate_id;
	private String cate_name;
	private String pid;
	private String pname;
	private String cate_img;

	public String getCate_id() {
		return cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public String getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getCate_img() {
		return cate_img;
	}

	/**
	 * The setters serve hand-built categories and fastjson. Gson fills the fields directly, so the
	 * field and setter names must both match the keys.
	 */
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setCate_img(String cate_img) {
		this.cate_img = cate_img;
	}
}
