/*
 * Describes one score entry with five text fields, built either all at once through the
 * five-argument constructor or empty and then filled by setters.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

public class ScoreItem implements Serializable {
	/**
	 *@项目： renrato
	 *@类名	 ScoreItem
	 *@类描述 积分详情数据模型
	 */
	private static final long serialVersionUID = 2330652436013452250L;

	private String scoreCode; 	//当前积分编号
	private String scoreName; 	//当前积分名称
	private String scorePicUrl; //当前积分图片地址
	private String scoreCount; 	//当前人物积分数量
	private String scoreType; 	//当前人物积分类型

	/**
	 * Parameter order matches the field order; all five are Strings, so the compiler cannot catch
	 * an argument passed in the wrong position.
	 */
	public ScoreItem(String scoreCode, String scoreName, String scorePicUrl, String scoreCount, String scoreType) {
		this.scoreCode = scoreCode;
		this.scoreName = scoreName;
		this.scorePicUrl = scorePicUrl;
		this.scoreCount = scoreCount;
		this.scoreType = scoreType;
	}

	public String getScoreCode() {
		return scoreCode;
	}

	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}

	public String getScoreName() {
		return scoreName;
	}

	public void setScoreName(String scoreName) {
		this.scoreName = scoreName;
	}

	public String getScorePicUrl() {
		return scorePicUrl;
	}

	public void setScorePicUrl(String scorePicUrl) {
		this.scorePicUrl = scorePicUrl;
	}

	public String getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}
	/**
	 * Declared because the five-argument constructor suppresses the implicit one; it leaves all
	 * five fields null.
	 */
	public ScoreItem() {
		super();
	}

	public String getScoreType() {
		return scoreType;
	}

	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}

}
