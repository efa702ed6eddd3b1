package com.zenvonor.x3.shared.bundles.unit.tests;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.annotation.X3TestList;
import com.zenvonor.x3.shared.bundles.context.IMainContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Parent of each CTester , provide helper like method to get the Unit test defined in Get Method
 * 
 */
public abstract class CTesterBase {

    /**
     * Returns null here, so subclasses must override it before the test path getters are called.
     */
    @X3Context
    public IMainContext getX3Context() {
        return null;
        // to be redefine in real component
    }

    public String getName() {

        try {
            // Any lookup failure, or a class without X3Test, yields the name "default".
            Class<?> wClass = this.getClass();
            if (wClass.getAnnotation(X3Test.class) == null)
                return "default";
            X3Test wAnn = this.getClass().getAnnotation(X3Test.class);
            String wName = wAnn.name();
            if (wName == null)
                return "default";
            return wName;
        } catch (Exception e) {
            return "default";
        }
    }

    /**
     * Try execute all unit test without parameter
     * 
     * @param pithis the report name
     * @return the test report
     */
    public CTestReport validateAll(String pithis) {
        Class<?> wThisClass = this.getClass();
        Method[] wlistMethod = wThisClass.getMethods();

        // Get the list of test in the class
        CTestReport wReport = new CTestReport(pithis);

        try {
            for (int i = 0; i < wlistMethod.length; i++) {
                Method item = wlistMethod[i];
                // Only public methods, inherited ones included, whose name starts with "test" are
                // run; they must take no parameter and return a CTestMessage.
                if (item.getName().startsWith("test")) {
                    // The first failing test stops the loop; the earlier results stay and one
                    // error message is appended.
                    wReport.addTestMessage((CTestMessage) item.invoke(this, (Object[]) null));
                }
            }
        } catch (Exception e) {
            // cannot call test : maybe paramtere type ? must be in test param type !
            wReport.addTestMessage(new CTestMessage("Error while test validateAll test", pithis));

        }
        return wReport;
    }

    /**
     * Filled from getX3Context() on first use by the getters; a null context then makes the getter throw.
     */
    private String pBaseTestPathDir;
    private String pSpecificTestPathDir;

    public CTestReport doUnitTest(String aUTestName, Object... aParams) {
        Class<?> wThisClass = this.getClass();
        Method[] wlistMethod = wThisClass.getMethods();

        // Get the list of test in the class
        CTestReport wReport = new CTestReport(aUTestName);

        for (int i = 0; i < wlistMethod.length; i++) {
            Method item = wlistMethod[i];
            X3Test wAnn = item.getAnnotation(X3Test.class);
            // test any of the method
            if (wAnn != null && wAnn.name().equalsIgnoreCase(aUTestName)) {
                try {

                    // A method with parameters is skipped when no parameters are given; a method
                    // without parameters ignores any given.
                    if (item.getParameterTypes().length != 0 && aParams.length != 0)
                        wReport.addTestMessage((CTestMessage) item.invoke(this, aParams));
                    else if (item.getParameterTypes().length == 0)
                        wReport.addTestMessage((CTestMessage) item.invoke(this));
                } catch (Exception e) {
                    // cannot call test : maybe paramtere type ? must be in test param type !
                    wReport.addTestMessage(new CTestMessage("Exception while invode", e, aUTestName));

                }
            }
        }

        return wReport;
    }

    @X3TestList
    /**
     * return the getlist of all Annotated X3Test element into a getComponent
     * 
     * @return the test names with their help, or null on error
     */
    public List<String> getListTestUnit() {
        try {
            Class<?> wThisClass = Class.forName(this.getClass().getName(), true, this.getClass().getClassLoader());

            List<String> wListTest = new ArrayList<String>();
            Method[] wlistMethod = wThisClass.getMethods();
            for (int i = 0; i < wlistMethod.length; i++) {
                Method item = wlistMethod[i];

                if (item.getAnnotation(X3Test.class) == null) {
                    continue;
                }
                X3Test wAnnot = item.getAnnotation(X3Test.class);
                // Entries read "name : help"; duplicates from overloaded methods are dropped.
                String wTestName = wAnnot.name() + " : " + wAnnot.help();
                if (!wListTest.contains(wTestName)) {
                    wListTest.add(wTestName);
                }

            }
            return wListTest;
        } catch (Exception e) {
            // Returns null rather than an empty list on failure.
            return null;
        }
    }

    /**
     * The base test path directory
     * 
     * @return Absolute path
     */
    public String getBaseTestPathDir() {
        if (pBaseTestPathDir == null)
            pBaseTestPathDir = getX3Context().getServiceConfig().getBaseTestDir().getAbsolutePath();
        return pBaseTestPathDir;
    }

    /**
     * Specific test path directory
     * 
     * @return Absolute path
     */
    public String getSpecificTestPathDir() {
        if (pSpecificTestPathDir == null)
            pSpecificTestPathDir = getX3Context().getServiceConfig().getSpecificTestDir().getAbsolutePath();
        return pSpecificTestPathDir;
    }

}
