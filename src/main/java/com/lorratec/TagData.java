/*
 * Holds one batch of tag reads as a list, which the receive thread hands to read listeners; it
 * starts as an empty list.
 */
package com.lorratec;

import java.util.ArrayList;
import java.util.List;

public class TagData {
	private List<TagDataSignal> tagList = new ArrayList<TagDataSignal>();

	public List<TagDataSignal> getTagList()
	{
		return tagList;
	}
	
	public void setTagList(List<TagDataSignal> tagList)
	{
		this.tagList = tagList;
	}
}
