/*
 * Empty marker interface; implementers take on no methods through it.
 */
package com.zenvonor.x3.shared.bundles.context;

public interface ICallX3Parameter {
}
