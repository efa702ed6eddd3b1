package com.zenvonor.x3.shared.sdata.interfaces;

/**
 * Let end developper to implements this one their own way. Basically, it will be a "key/value" HashMap and the related
 * mehcanism.
 */
public interface IStore {
	
}
