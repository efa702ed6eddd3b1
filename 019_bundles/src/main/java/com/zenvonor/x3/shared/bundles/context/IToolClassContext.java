/*
 * Communication context that additionally supplies an IReport through getReport.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.IReport;

public interface IToolClassContext extends ICommContext {
    public IReport getReport();
}
