package com.garnero.dida.ui.country;

/**
 * 表示一个国家区号字符对象
 */
public class CountrySortToken {
	/** 简拼*/
	public String simpleSpell = "";
	/** 全拼*/
	public String wholeSpell = "";
	/** 中文原文*/
	public String chName = "";
}
