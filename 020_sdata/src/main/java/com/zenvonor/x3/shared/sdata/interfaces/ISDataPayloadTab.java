package com.zenvonor.x3.shared.sdata.interfaces;

/**
 * interface in order to create a sdaatafeed in the GET Node it will be a "better adapter" in order to create the node
 * payload as a Tag and not an attribute
 */
public interface ISDataPayloadTab extends ISDataPayLoad {
	/* Intentionally empty */
}
