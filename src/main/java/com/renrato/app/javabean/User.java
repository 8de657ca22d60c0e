/*
 * Gathers a user's profile, account standing, integral and experience totals, and a set of
 * personal-center counts into one serializable bean. The 26-argument constructor fills the profile
 * and totals, while id, pwd, roles and the counts are left to setters. Every value other than id
 * is a String, so numbers, codes and status flags are compared and parsed by callers. The VALID_*
 * constants give the string values expected in isValid.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 */

/**
 * 用户相关信息实体类
 *
 */

public class User implements Serializable {
	/**
	 * A fixed UID keeps serialized User objects readable after compatible edits such as adding a
	 * field; changing a field's type breaks reading of older data.
	 */
	private static final long serialVersionUID = 4955223259328487077L;

	/**
	 * id is the only int field, separate from the String userId; neither constructor sets it, so
	 * it stays 0 until setId is called.
	 */
	private int id;
	/*用户ID*/
	private String userId;
	/*用户名*/
	private String userName;
	/*全  称*/	
	private String fullName;
	/* 手机号码 */
	private String mobile;
	/* 用户省份编码*/
	private String provinceCode; 
	/* 用户城市编码*/
	private String cityCode;  
	/* 推荐人ID*/
	private String refereeId; 
	/* 是否有效登录用户 0-非有效登录人员，1-审核中，2-有效登录人员*/
	private String isValid; 
	/* 昵称*/
	private String nickName;
	//累计签到天数
	private String signDays;
	/* 邮箱*/
	private String email;
	/* 用户来源渠道*/
	private String channel;
	/* 用户地址*/
	private String address;
	/* 用户荣誉等级*/
	private String honnourLevel;
	/* 用户等级*/
	private String userLevel;
	/* 用户真实名称*/
	private String realName;
	/* 身份证号 */
	private String cardNo;

	/* 用户账户积分总数 */
	private String totalIntegal;
	/* 用户剩余账户可用积分数 */
	private String validIntegral;

	/* 用户累计获得经验数 */
	private String totalExperience;
	/* 用户可用经验数 */
	private String validExperience;
	/* 用户积分列表更新时间戳 */
	private String integralStatus;

	/* 用户经验列表更新时间戳 */
	private String experienceStatus;
	/* 用户经验等级 */
	private String experienceLevel;
	/* 代理编号 */
	private String agentNo;
	/* 用户头像URL */
	private String urlPath;
	/* 用户角色*/
	private String roles;
	//个人中心所需数据参数
	//个人中心	任务记录、客服、草稿箱数量
	private String taskRecordsNum;
	/**
	 * customerNum and temporaryNum, like the other personal-center counts, are not parameters of
	 * the full constructor and stay null until set individually.
	 */
	private String customerNum;
	private String temporaryNum;
	//代付款数量
	private String payCountWait;
	//推荐人数
	private String refereeCount;
	// 积分兑换记录数量
	private String integralExchangeNum;
	//我的反馈数量
	private String feedBackNum;

	public String getFeedBackNum() {
		return feedBackNum;
	}

	public void setFeedBackNum(String feedBackNum) {
		this.feedBackNum = feedBackNum;
	}

	public String getIntegralExchangeNum() {
		return integralExchangeNum;
	}

	public void setIntegralExchangeNum(String integralExchangeNum) {
		this.integralExchangeNum = integralExchangeNum;
	}

	/**
	 * refereeCount is kept apart from refereeId; nothing here recomputes it.
	 */
	public String getRefereeCount() {
		return refereeCount;
	}

	public void setRefereeCount(String refereeCount) {
		this.refereeCount = refereeCount;
	}

	public String getPayCountWait() {
		return payCountWait;
	}

	public void setPayCountWait(String payCountWait) {
		this.payCountWait = payCountWait;
	}


	public String getCustomerNum() {
		return customerNum;
	}

	public void setCustomerNum(String customerNum) {
		this.customerNum = customerNum;
	}

	public String getTaskRecordsNum() {
		return taskRecordsNum;
	}

	public void setTaskRecordsNum(String taskRecordsNum) {
		this.taskRecordsNum = taskRecordsNum;
	}

	public String getTemporaryNum() {
		return temporaryNum;
	}

	public void setTemporaryNum(String temporaryNum) {
		this.temporaryNum = temporaryNum;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}
	/* 用户密码 */
	private String pwd;

	
	/**
	 * Leaves every String field null and id 0, so callers fill the bean through setters.
	 */
	public User() {
		super();
	}
	
	/**
	 * Status values for isValid; as Strings they must be compared with equals, e.g.
	 * VALID_OK.equals(user.getIsValid()), which also returns false when isValid is null.
	 */
	public static final String VALID_NOT = "0";
	public static final String VALID_WAITTING = "1";
	public static final String VALID_OK = "2";
	/**
	 * VALID_REFUSED adds -1 as a fourth state alongside the 0, 1 and 2 described on the isValid
	 * field.
	 */
	public static final String VALID_REFUSED = "-1";
	

	/**
	 * Arguments follow the field declaration order from userId to urlPath; with all 26 typed
	 * String, a swapped pair still compiles and lands in the wrong fields, so match names when
	 * calling.
	 */
	public User(String userId, String userName, String fullName, String mobile,
			String provinceCode, String cityCode, String refereeId,
			String isValid, String nickName, String signDays, String email,
			String channel, String address, String honnourLevel,
			String userLevel, String realName, String cardNo,
			String totalIntegal, String validIntegral, String totalExperience,
			String validExperience, String integralStatus,
			String experienceStatus, String experienceLevel, String agentNo,
			String urlPath) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.fullName = fullName;
		this.mobile = mobile;
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.refereeId = refereeId;
		this.isValid = isValid;
		this.nickName = nickName;
		this.signDays = signDays;
		this.email = email;
		this.channel = channel;
		this.address = address;
		this.honnourLevel = honnourLevel;
		this.userLevel = userLevel;
		this.realName = realName;
		this.cardNo = cardNo;
		this.totalIntegal = totalIntegal;
		this.validIntegral = validIntegral;
		this.totalExperience = totalExperience;
		this.validExperience = validExperience;
		this.integralStatus = integralStatus;
		this.experienceStatus = experienceStatus;
		this.experienceLevel = experienceLevel;
		this.agentNo = agentNo;
		this.urlPath = urlPath;
	}

	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getRefereeId() {
		return refereeId;
	}
	public void setRefereeId(String refereeId) {
		this.refereeId = refereeId;
	}
	/**
	 * Returns the raw status string; the VALID_* constants are the expected values, but setIsValid
	 * accepts any string.
	 */
	public String getIsValid() {
		return isValid;
	}
	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	/**
	 * signDays is a String count, so incrementing it means parsing and reformatting outside this
	 * class.
	 */
	public String getSignDays() {
		return signDays;
	}
	public void setSignDays(String signDays) {
		this.signDays = signDays;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHonnourLevel() {
		return honnourLevel;
	}
	public void setHonnourLevel(String honnourLevel) {
		this.honnourLevel = honnourLevel;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	/**
	 * totalIntegal and validIntegral are separate Strings; the bean keeps no rule linking them,
	 * such as the valid amount not exceeding the total.
	 */
	public String getTotalIntegal() {
		return totalIntegal;
	}
	public void setTotalIntegal(String totalIntegal) {
		this.totalIntegal = totalIntegal;
	}
	public String getValidIntegral() {
		return validIntegral;
	}
	public void setValidIntegral(String validIntegral) {
		this.validIntegral = validIntegral;
	}
	
	
	public String getTotalExperience() {
		return totalExperience;
	}
	public void setTotalExperience(String totalExperience) {
		this.totalExperience = totalExperience;
	}
	public String getValidExperience() {
		return validExperience;
	}
	public void setValidExperience(String validExperience) {
		this.validExperience = validExperience;
	}
	/**
	 * integralStatus and experienceStatus hold update markers as Strings; comparing two of them is
	 * left to the caller.
	 */
	public String getIntegralStatus() {
		return integralStatus;
	}
	public void setIntegralStatus(String integralStatus) {
		this.integralStatus = integralStatus;
	}
	public String getExperienceStatus() {
		return experienceStatus;
	}
	public void setExperienceStatus(String experienceStatus) {
		this.experienceStatus = experienceStatus;
	}
	
	
	public String getExperienceLevel() {
		return experienceLevel;
	}

	public void setExperienceLevel(String experienceLevel) {
		this.experienceLevel = experienceLevel;
	}
	public String getAgentNo() {
		return agentNo;
	}
	public void setAgentNo(String agentNo) {
		this.agentNo = agentNo;
	}
	/**
	 * urlPath is stored as given, so whether it is absolute or relative depends on whoever set it.
	 */
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * pwd has no transient modifier, so it is written out with every serialized User; neither
	 * constructor sets it.
	 */
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	
}
