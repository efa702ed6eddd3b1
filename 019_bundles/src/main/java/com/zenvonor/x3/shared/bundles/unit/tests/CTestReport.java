/*
 * Serializable collector of CTestMessage objects, kept in the order they are added.
 */
package com.zenvonor.x3.shared.bundles.unit.tests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * generic report test
 */
public class CTestReport implements Serializable {
    private static final long serialVersionUID = -4582627645282128927L;
    private List<CTestMessage> pListTestMessage = new ArrayList<CTestMessage>();

    public CTestReport(String pithis) {
        super();

    }

    public void addTestMessage(CTestMessage aMessage) {
        this.pListTestMessage.add(aMessage);
    }

    /**
     * Returns the internal list itself, not a copy, so later addTestMessage calls show up in it.
     */
    public List<CTestMessage> getListTestMessage() {
        return pListTestMessage;
    }

}
