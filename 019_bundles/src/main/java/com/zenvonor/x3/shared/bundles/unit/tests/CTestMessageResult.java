package com.zenvonor.x3.shared.bundles.unit.tests;

import java.util.ArrayList;
import java.util.List;

/**
 * Message with te test result
 */
public class CTestMessageResult extends CTestMessage {
    /**
     * Copy of the varargs test case objects, in call order; never null after construction.
     */
    List<Object> pListObject;

    public boolean isPassed() {
        return pPassed;
    }

    public void setPassed(boolean pPassed) {
        this.pPassed = pPassed;
    }

    boolean pPassed = false;

    private static final long serialVersionUID = -213170893784848788L;

    public CTestMessageResult(String message, String testName, boolean aPassed, Object... aTestCaseObject) {
        super(message, testName);
        pPassed = aPassed;
        pListObject = new ArrayList<Object>();
        // Passing an explicit null array as varargs makes this loop throw a NullPointerException.
        for (Object item : aTestCaseObject) {
            pListObject.add(item);
        }
    }

    /**
     * used to get some object use for the tests
     * 
     * @return the test case objects
     */
    public List<Object> getListTestCaseObject() {
        return pListObject;
    }

}
