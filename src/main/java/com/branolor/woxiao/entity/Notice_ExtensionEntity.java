/*
 * Read-only holder for a notice type: key, name, target URL and icon URL; with no setters, its
 * fields stay null unless filled from outside these methods.
 */
package com.branolor.woxiao.entity;

public class Notice_ExtensionEntity {

	private String type;

	private String typeName;

	private String toUrl;

	private String iconUrl;

	public String getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getToUrl() {
		return toUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
