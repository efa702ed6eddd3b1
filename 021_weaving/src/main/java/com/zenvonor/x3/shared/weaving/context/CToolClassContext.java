/*
 * A context type that adds nothing to CDefaultContext.
 */
package com.zenvonor.x3.shared.weaving.context;

import com.zenvonor.x3.shared.bundles.context.CDefaultContext;

public class CToolClassContext extends CDefaultContext {

}
