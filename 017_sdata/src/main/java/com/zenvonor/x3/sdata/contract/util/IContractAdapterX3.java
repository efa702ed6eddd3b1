/*
 * Empty marker interface implemented by the X3 contract adapters.
 */
package com.zenvonor.x3.sdata.contract.util;

public interface IContractAdapterX3 {
}
