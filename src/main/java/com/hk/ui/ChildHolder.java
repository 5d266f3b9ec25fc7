/*
 * Holds the grid view of one expandable-list child row, stored as that row's tag.
 */
package com.hk.ui;

public class ChildHolder {  
	public xListGridView gridListView;
}
