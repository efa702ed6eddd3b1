/*
 * Service context that also keeps tester instances grouped by the name in their @X3Test
 * annotation. addTester files each tester under that name, getTesterFromName returns the first one
 * registered for a name, and getTesters exposes the live map. It declares its own pBundleContext
 * field, hiding the one in CDefaultContext, and overrides both bundle-context accessors so they
 * read and write this field consistently.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class CTesterContext extends CServiceContext implements ITesterContext{

    /**
     *  to set bundleContext in x3 order ( call bundleContextAware)
     *
     */
    public BundleContext pBundleContext;
    public Map<String,List<CTesterBase>> pMapTesterBase;

    public CTesterContext(){
        super();
        pMapTesterBase = new HashMap<String, List<CTesterBase>>();
    }

    /**
     * Call when bundleContext is set on Service contains in application
     */
    @Override
    public void setBundleContext(BundleContext aBundleContext){
        pBundleContext = aBundleContext;
    }

    @Override
    public BundleContext getBundleContext(){
        return pBundleContext;
    }

    @Override
    public void addTester(CTesterBase aTester){
        List<CTesterBase> pList = null;
        X3Test wTest = aTester.getClass().getAnnotation(X3Test.class);
        // Testers whose class lacks @X3Test are silently ignored.
        if ( wTest != null) {
            String aName = wTest.name();
            // A new name gets a fresh list and an existing one is appended to, so two testers
            // named "db" give a list of size two.
            if (pMapTesterBase.get(aName) == null) {
                pList = new ArrayList<CTesterBase>();
            } else
                pList = pMapTesterBase.get(aName);
            pList.add(aTester);
            pMapTesterBase.put(aName, pList);
        }
    }

    /***********************************************************************************************
     * 
     * @param aBundleName
     * @return an instance of tester 
     ***********************************************************************************************/
     @Override
	public CTesterBase getTesterFromName(String aBundleName){
        // Null when the name is unknown or its list is empty; otherwise the earliest added tester.
        if ( pMapTesterBase.get(aBundleName)!= null && pMapTesterBase.get(aBundleName).size() != 0 )
            return pMapTesterBase.get(aBundleName).get(0);
        return null;
    }


    /***********************************************************************************************
     * 
     * @return the map of testers by test name
     ***********************************************************************************************/
    @Override
	public Map<String, List<CTesterBase>> getTesters(){
        return pMapTesterBase;
    }

}
