/*
 * ArrayList that reports each element written by add, add-at-index or set to a handler. The report
 * carries the element, its index and the list's fixed name, and arrives after the underlying list
 * is updated.
 */
package com.zenvonor.x3.sdata.contract.request.spgm;

import java.util.ArrayList;

public class ArrayListResInf<E> extends ArrayList<E>
{
	/**
	 * Only these three mutators are overridden. Other list operations change the contents without
	 * notifying the handler.
	 */
	private static final long			serialVersionUID	= 2887482374674650808L;
	private final String				handlerName;
	private final IHandlerArrayList<E>	handlerArray;

	public ArrayListResInf( String handlername,IHandlerArrayList<E> aHandlerList)
	{
		handlerName = handlername;
		handlerArray = aHandlerList;
	}

	@Override
	public boolean add(E aElement)
	{
		boolean rslt = super.add(aElement);
		// The index is size()-1 after the add. Adding to an empty list reports index 0.
		handlerArray.execute(aElement,size()-1,handlerName);
		return rslt;
	}

	@Override
	public E set(int i,final E aElement)
	{
		E aElt = super.set(i,aElement);
		handlerArray.execute(aElement,i,handlerName);
		return aElt;
	}

	@Override
	public void add(int i,final E aElement)
	{
		super.add(i,aElement);
		// Only the inserted position is reported. Elements shifted to the right are not
		// re-reported at their new indices.
		handlerArray.execute(aElement,i,handlerName);
	}

	public String getHandlerName()
	{
		return handlerName;
	}
}
