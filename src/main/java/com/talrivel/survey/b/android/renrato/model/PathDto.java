/*
 * Pairs a file path with a show flag; the flag is a primitive boolean, so it starts false.
 */
package com.talrivel.survey.b.android.renrato.model;

public class PathDto {
	private String filepath; // 文件路径
	private boolean isshow; // 是否显示
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public boolean getIsshow() {
		return isshow;
	}
	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}

}
