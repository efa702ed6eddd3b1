/*
 * Carries the result of a payload query: a list of payload entries plus a title and paging figures
 * (count, total result, items per page, start index) stored as plain values. The list starts
 * empty. setListPayloadEntry swaps in the caller's own list, so later addPayloadEntry calls add to
 * that list, and the getter hands back the same live list.
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.util.IPayloadQuery;

import java.util.ArrayList;
import java.util.List;

public class CPayloadQuery implements IPayloadQuery {
	private List<ISDataPayLoad> pListPayload = new ArrayList<ISDataPayLoad>();
	private String title;
	private int count;
	private int totalResult;
	private int itemperpage;
	private int startIndex;
	public void addPayloadEntry(ISDataPayLoad aPayload) {
		pListPayload.add(aPayload);
	}
	public void setListPayloadEntry(List<ISDataPayLoad> aPayloadList){
		pListPayload = aPayloadList;
	}

	public List<ISDataPayLoad> getListPayloadEntry() {
		return pListPayload;
	}
		
	/**
	 * geTitle and getTitle return the same field, as do getItemPerPage and getItemperpage.
	 */
	public String geTitle() {
		return title;
	}
	
	public int getCount() {
		return count;
	}
	public int getItemPerPage() {
		return itemperpage;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	public int getTotalResult() {
		return totalResult;
	}
	public String getTitle() {
		return title;
	}
	public int getItemperpage() {
		return itemperpage;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTotalResult(int totalResult) {
		this.totalResult = totalResult;
	}
	public void setItemperpage(int itemperpage) {
		this.itemperpage = itemperpage;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
}
