/*
 * Contract to append a description to a builder, estimate its size, and render it.
 */
package com.zenvonor.x3.runtime.bundle.sample;

public interface IDescriber
{

	StringBuilder addDescrInSB(StringBuilder aSB);

	int getLengthOfDescr();

	String toStringDescr();

}
