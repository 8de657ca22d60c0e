/*
 * Describes a score entry with seven text fields, set only through setters; next to the fields of
 * ScoreItem it adds scoreRealNum and scorepicturetype.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

public class ScoreItem_02 implements Serializable {
	/**
	 * Uses the same serialVersionUID value as ScoreItem; that causes no clash, because Java
	 * serialization also checks the class name.
	 */
	private static final long serialVersionUID = 2330652436013452250L;
	private String scoreCode;		//积分编号
	private String scoreName; //积分名称
	private String scorePicUrl; //积分图片地址
	/**
	 * scoreRealNum and scoreCount are separate Strings, so neither is derived from the other here
	 * and both stay null until set.
	 */
	private String scoreRealNum; //提供给商家积分 
	private String scoreCount; //人物拥有积分 
	private String scoreType; //类别
	private String scorepicturetype;//图片
	
	
	
	public String getScoreCode() {
		return scoreCode;
	}
	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}
	public String getScoreCount() {
		return scoreCount;
	}
	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}
	public String getScorePicUrl() {
		return scorePicUrl;
	}
	public void setScorePicUrl(String scorePicUrl) {
		this.scorePicUrl = scorePicUrl;
	}
	public String getScoreName() {
		return scoreName;
	}
	public void setScoreName(String scoreName) {
		this.scoreName = scoreName;
	}
	public String getScoreRealNum() {
		return scoreRealNum;
	}
	public void setScoreRealNum(String scoreRealNum) {
		this.scoreRealNum = scoreRealNum;
	}
	public String getScoreType() {
		return scoreType;
	}
	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}
	public String getScorepicturetype() {
		return scorepicturetype;
	}
	public void setScorepicturetype(String scorepicturetype) {
		this.scorepicturetype = scorepicturetype;
	}
	
}
