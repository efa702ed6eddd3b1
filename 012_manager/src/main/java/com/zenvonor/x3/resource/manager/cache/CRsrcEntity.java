/*
 * Holds one cached resource: an identifier and a timestamp fixed at construction, plus content
 * that stays null until setContent is called.
 */
package com.zenvonor.x3.resource.manager.cache;

import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifier;

import java.util.Calendar;

public class CRsrcEntity implements IRsrcEntity {

	private IRsrcIdentifier pId;
	private Calendar pStamp;

	/**
	 * Untyped content; the caching code saves it to a local file only when it is a String.
	 */
	private Object content;

	public CRsrcEntity(Calendar atimeStamp, IRsrcIdentifier aId) {
		this.pStamp = atimeStamp;
		this.pId = aId;
	}

	@Override
	public IRsrcIdentifier getId() {
		return this.pId;
	}

	@Override
	public Calendar getTimeStamp() {
		return this.pStamp;
	}

	@Override
	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
