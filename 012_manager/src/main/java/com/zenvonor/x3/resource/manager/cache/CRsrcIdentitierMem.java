/*
 * Memory-side identifier that adds nothing to its parent class's fields.
 */
package com.zenvonor.x3.resource.manager.cache;

import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierMem;

public class CRsrcIdentitierMem extends CRsrcIdentifierAbs implements IRsrcIdentifierMem {
	//Default
}
