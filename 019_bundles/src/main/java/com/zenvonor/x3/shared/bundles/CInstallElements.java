/*
 * Adapts an enumeration of install parameters into an enumeration of their values, reading each
 * one from the wrapped enumeration as it is requested.
 */
package com.zenvonor.x3.shared.bundles;

import java.util.Enumeration;

public class CInstallElements implements Enumeration<String>
{
    Enumeration<CInstallParam> pElements;

    CInstallElements(Enumeration<CInstallParam> aElements)
    {
        pElements = aElements;
    }

    @Override
    public boolean hasMoreElements()
    {
        return pElements.hasMoreElements();
    }

    @Override
    public String nextElement()
    {
        return pElements.nextElement().getValue();
    }
}
