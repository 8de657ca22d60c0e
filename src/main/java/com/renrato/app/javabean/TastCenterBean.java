/*
 * Holds one task-centre task, with ID, name, experience reward and a completion flag, all as
 * strings. Experience must be parsed before it is added up, and the flag is compared as text.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 TastCenterBean
 *@类描述 任务中心的一个任务
 */
public class TastCenterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String taskId;// 任务ID
	private String taskName;// 任务名
	/**
	 * Experience as text, e.g. "20"; parse before summing.
	 */
	private String experience;// 经验值
	private String flag;// 完成标志

	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	/**
	 * Returns the raw flag string; compare it with equals against the expected value.
	 */
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
}
