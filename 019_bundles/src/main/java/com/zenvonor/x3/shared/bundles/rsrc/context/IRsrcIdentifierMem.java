/*
 * Subtype of IRsrcIdentifier that adds no methods of its own.
 */
package com.zenvonor.x3.shared.bundles.rsrc.context;

public interface IRsrcIdentifierMem  extends IRsrcIdentifier {
}
