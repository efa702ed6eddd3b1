package com.zenvonor.x3.shared.bundles.context;

import java.util.HashMap;
import java.util.Map;

public class CServiceContext extends CCommContext implements IServicesContext{


    /**
     * toString gives the lower-case name that is stored in the service state map.
     */
    public static enum EServiceState  {
        /**
         * State of the service is started.
         */
        STARTED("started"),
        /**
         * State of the service is stopped.
         */
        STOPPED("stopped"),
        /**
         * State of the service is failed.
         */
        FAILED("failed");

        private String pName = null;

        EServiceState( String aName){
            pName = aName;
        }

        @Override
        public String toString(){
            return  pName;
        }
    }

    @Override
    public void addServiceLocalDiag(String aServiceName, EServiceState state) {
        pListServices.put(aServiceName,state.toString());
    }

    private Map<String,String>  pListServices = new HashMap<String, String>();

    /**
     * Return the state of each service by service name
     */

    @Override
    public Map<String,String> getListServices() {
        return pListServices;
    }
}
