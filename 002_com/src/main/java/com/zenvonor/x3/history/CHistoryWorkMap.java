package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;

import org.w3c.dom.Element;

// Map des Corrections et Evolutions associées à une CHistoryDelivery
public class CHistoryWorkMap extends CHistoryMap {

	private static final long serialVersionUID = -713062469968262581L;

	CHistoryWorkMap(ITracer aTracer) {
		super(aTracer);
	}

	// Ne pas filtrer
	void select(Element aParentElmt, CHistorySelector aSelector) {
	}
}
