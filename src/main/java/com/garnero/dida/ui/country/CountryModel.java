/*
 * Plain data holder for one country entry. The constructor stores the name, number and sort key,
 * and also derives a compact copy of the number.
 */
package com.garnero.dida.ui.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
	/**
	 * 国家名字
	 */
	public String countryName;
	/**
	 * 国家区号
	 */
	public String countryNumber;
	/**
	 * 国家区号
	 */
	public String simpleCountryNumber;
	/**
	 * 比较首字母
	 */
	public String countrySortKey;
	
	public Drawable contactPhoto;
	
	public CountryModel(String countryName, String countryNumber, String countrySortKey) {
		super();
		this.countryName = countryName;
		this.countryNumber = countryNumber;
		this.countrySortKey = countrySortKey;
		
		if(countryNumber != null){
			// Strips every hyphen and whitespace character, so "+1 242-3" becomes "+12423"; when
			// countryNumber is null this field stays null.
			simpleCountryNumber = countryNumber.replaceAll("\\-|\\s",""); //去除空格和-
		}
	}
}
