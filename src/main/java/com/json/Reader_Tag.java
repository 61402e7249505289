/*
 * Wraps a mutable list of TagDataSignal results, starting empty; getEpcs returns the list itself,
 * not a copy.
 */
package com.json;

import com.lorratec.TagDataSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取标签时的结果数据类
 *
 */
public class Reader_Tag {
	private List<TagDataSignal> epcs = new ArrayList<TagDataSignal>();

	public List<TagDataSignal> getEpcs() {
		return epcs;
	}

	public void setEpcs(List<TagDataSignal> epcs) {
		this.epcs = epcs;
	}
	
}
