/*
 * Lets a type supply its IMainContext through an @X3Context-marked getter.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;

public interface IMainContextCaller {
    @X3Context
    public IMainContext getX3Context();
}
