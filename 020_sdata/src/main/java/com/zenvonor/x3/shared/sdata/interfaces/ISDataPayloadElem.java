package com.zenvonor.x3.shared.sdata.interfaces;

/**
 * To match the sdata service, each data has this interface in order to be visible when using the rest Adapter rest
 * plugin with Syracuse
 */
public interface ISDataPayloadElem extends ISDataPayLoad {
	/* Intentionally void */
}
