/*
 * Creates a result of the requested X3RawResult class reflectively and feeds it the reply. That
 * reply is a remote call result's return value, or any other object's string form.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

public class X3ResultHelper {

    private X3ResultHelper() {
    }

    public static <T extends X3RawResult> T getTypedResult(Class<T> clazz, Object rawValue) {
        T res = null;
        try {
            res = clazz.newInstance();
            if (rawValue instanceof XdtRemoteCallResult) {
                res.setResult(((XdtRemoteCallResult)rawValue).getReturnValue());
            } else {
                res.setResult(rawValue.toString());
            }
        } catch (Exception e) {
            // Errors are logged, and null is returned when instantiation itself failed.
            X3CommonCore.logException(e);
        }
        return res;
    }
}
