/*
 * Plain record for one learn-list entry, read by the learn screens: category and parent names, a
 * title and a body text.
 */
package com.garrorex.workoutjournal.data;

public class LearnData {
	public String title;
	public String text;
	public String categoryName;
	public String categoryIcon;
	public String categoryImage;
	public String iconName;
	public String description;
	public boolean startNewPage;
	public boolean isSectionHeader;
	public int categoryId;
	public int ParentcategoryId;
	public String ParentcategoryName;
}
