/*
 * Callback contract used by the notifying list to report each element written, with its index and
 * the list's name.
 */
package com.zenvonor.x3.sdata.contract.request.spgm;

public interface IHandlerArrayList<E>
{
	void execute(E element,int index,String aFiledName);

}
