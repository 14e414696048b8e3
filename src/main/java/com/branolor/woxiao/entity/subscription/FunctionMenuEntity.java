/*
 * Read-only menu entry with a title, an integer type and a target value; subMenu holds child
 * entries of the same type, so menus can nest, and a leaf may have a null or empty list.
 */
package com.branolor.woxiao.entity.subscription;

import java.util.List;

public class FunctionMenuEntity {

	private String title;

	private int type;

	private String targetValue;

	private List<FunctionMenuEntity> subMenu;

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getTargetValue() {
		return targetValue;
	}

	public List<FunctionMenuEntity> getSubMenu() {
		return subMenu;
	}
}
