/*
 * Holds the sync namespace URI, the sync feed title and the element names used in sync payloads,
 * whose node names lower the first letter. It also declares a separate two-value sync mode enum.
 */
package com.zenvonor.x3.shared.sdata.syndication.defs;

public class CSyncDefs 
{
public final static String SyncNamespace = "http://schemas.zenvonor.com/sdata/sync/2008/1";
public final static String SyncFeedTitle = "(0) Synchronization Feed";
    public enum ESDataSyncDef  
    {
    	CATCHUP("CatchUp"),
    	CONFLICTPRIORITY("ConflictPriority"),
    	DIGEST("Digest"),
    	DIGESTENTRY("DigestEntry"),
    	ENDPOINT("Endpoint"),
    	IMMEDIATE("Immediate"),
    	ISDELETE("isDeleted"),
    	ORIGIN("Origin"),
    	STAMP("Stamp"),
    	SYNCMODE("SyncMode"),
    	SYNCSTATE("SyncState"),
    	TICK("Tick"),
    	UUID("Uuid");
    	
    	   	
    	 private final String pName;
    	 private final String	pNameSpace = SyncNamespace;
    	
		ESDataSyncDef(String aName)
		{
			pName = aName;	
		}
		
		
		public String getName(){
			return pName;
		}
    	
		public String getNameSpace(){
			return pNameSpace;
		}
    	
        /**
         * "Uuid" becomes "uuid" and "isDeleted" stays as is; toString returns this form while
         * getName keeps the raw name.
         */
        public String getNodeName()
        {  
            return pName.substring(0,1).toLowerCase() + pName.substring(1);
        }
        
       @Override
	public String toString() {
		return getNodeName();
	}

    }
    
    public enum ESyncMode  
    {
    	CATCHUP,
    	IMMEDIATE	;
    }
    
}
