/*
 * Lets an implementer obtain the ISDataContext through an X3Context-annotated getter.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;

public interface ISDataContextCaller {

	@X3Context
	ISDataContext getX3Context();

}
