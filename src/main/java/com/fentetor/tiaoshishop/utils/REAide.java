/*
 * Statically checks that a phone string is a 1 followed by ten digits.
 */
package com.fentetor.tiaoshishop.utils;

public class REAide {
	
	/*
	 * 检查电话号码合法性
	 */
	public static final boolean checkPhoneNumValide( String phoneNum)
	{
		// For example, "13800000000" passes. A null argument throws.
		String regex = "^(1)\\d{10}$";
		return phoneNum.matches(regex);
	}
	
}
