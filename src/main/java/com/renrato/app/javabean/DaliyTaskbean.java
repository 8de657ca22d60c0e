/*
 * Holds one record of two int image fields and four strings as a mutable serializable value,
 * filled either through the six-argument constructor or through the setters.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

public class DaliyTaskbean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int img_logo;
	private String title;//分数标签
	private String et_experience;//经验栏
	private String prompt; //提示
	private String descriotion;//描述
	private int img_tag;
	public int getImg_logo() {
		return img_logo;
	}
	public void setImg_logo(int img_logo) {
		this.img_logo = img_logo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEt_experience() {
		return et_experience;
	}
	public void setEt_experience(String et_experience) {
		this.et_experience = et_experience;
	}
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	public String getDescriotion() {
		return descriotion;
	}
	public void setDescriotion(String descriotion) {
		this.descriotion = descriotion;
	}
	public int getImg_tag() {
		return img_tag;
	}
	public void setImg_tag(int img_tag) {
		this.img_tag = img_tag;
	}
	/**
	 * Arguments follow field order; because the four middle parameters are all Strings, swapping
	 * two of them still compiles and silently mixes up the text fields.
	 */
	public DaliyTaskbean(int img_logo, String title, String et_experience, String prompt, String descriotion, int img_tag) {
		super();
		this.img_logo = img_logo;
		this.title = title;
		this.et_experience = et_experience;
		this.prompt = prompt;
		this.descriotion = descriotion;
		this.img_tag = img_tag;
	}
	/**
	 * Declared because the six-argument constructor removes the implicit one; it leaves every
	 * String null and both ints 0 until the setters run.
	 */
	public DaliyTaskbean() {
		super();
	}
	
	
}
