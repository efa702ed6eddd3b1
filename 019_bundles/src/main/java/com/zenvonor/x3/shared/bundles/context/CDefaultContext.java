package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.CServiceBase;

import java.lang.reflect.Field;

import org.osgi.framework.BundleContext;

/**
 * Fills public service fields by reflection, matching a field's declared type name against the
 * name given.
 */
public class CDefaultContext implements IDefaultContext{

    /**
     *  to set bundleContext in x3 order ( call bundleContextAware)
     *
     */
    public BundleContext pBundleContext;



    /**
     * find service in all extend class with service name
     * @param aService : instance of service
     * @param aTypeName : name of a referenced service
     * @param aClass : implementation of sub class (CTestCommand, ...)
     */
    public void setService(Object aService,String aTypeName,Class<?> aClass) {
        Field[] wFields = aClass.getDeclaredFields();
        boolean found = false;
        for(Field item : wFields){
            if ( item.getType().getName().equals(aTypeName)) {
                try {
                    found = true;
                    item.set(this, aService);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        //get attribut is only set in super class
        if (!found && !aClass.getSimpleName().equalsIgnoreCase("Object")){
            setService(aService,aTypeName, aClass.getSuperclass());
        }
    }

    /**
     * Set value in AutoInstance field in classes
     * @param aObject : object to set in a field
     * @param aClass : class where field is set
     */
    public void setAttribut(Object aObject, Class<?> aClass) {
        Field[] wFields = aClass.getDeclaredFields();
        boolean found = false;
        for(Field item : wFields){
            if ( item.getType().getName().equals(aObject.getClass().getName())) {
                try {
                    found = true;
                    item.set(this, aObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        //get attribut is only set in super class
        if (!found && !aClass.getSimpleName().equalsIgnoreCase("Object")){
            setAttribut(aObject, aClass.getSuperclass());
        }
    }

    /**
     * Set Objet in context
     */
    @Override
    public void setObject(Object aObject) {
        Class<?> wClass = this.getClass();
        setAttribut(aObject, wClass);
    }
    /**
     * Set IService in context by class name
     * Class witch derived from  instance of CServiceBase
     */
    @Override
    public void setServiceBase(CServiceBase aService) {
        Class<?>[] aIntClass= aService.getClass().getInterfaces();
        String aServiceName = null;
        //only one class implements IService
        if ( aIntClass.length > 0) {
            aServiceName= aIntClass[0].getName();
            setService(aService,aServiceName,this.getClass());
        }
    }
    /**
     * Call when bundleContext is set on Service contains in application
     */
    @Override
    public void setBundleContext(BundleContext aBundleContext) {
        pBundleContext = aBundleContext;
    }

    @Override
    public BundleContext getBundleContext(){
        return pBundleContext;
    }


}
