/*
 * One parse record: the parsers write begin and end times as whole seconds, the resolved address
 * or error marker, and their own type and name.
 */
package com.belnovio.p2pplayer;

public class PresModel {
	/** 开始订座的时间 */
	public long start = 0;
	/** 开始解析的时间 */
	public long beginParse = 0;
	/** 结束解析的时间 */
	public long endParse = 0;
	/** 结束订座的时间 */
	public long stop = 0;
	/**
	 * 解析后真实的地址<br>
	 * 可能为空
	 */
	public String parsedURL = "";
	/** 实现解析的模块的类名 */
	public String parserName = "";
	/** 解析的类型 */
	public String parseType = "";

	public PresModel() {
		super();
	}
}
