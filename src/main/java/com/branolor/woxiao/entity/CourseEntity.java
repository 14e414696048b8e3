/*
 * Plain data holder for a course: a numeric id and a display name, with getters and setters and no
 * logic.
 */
package com.branolor.woxiao.entity;

public class CourseEntity {

	private int courseID;

	private String courseName;

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
}
