/*
 * Declares no members; it only names a type.
 */
package com.zenvonor.x3.shared.bundles.pool;

public interface IPoolEntries {

}
