package com.zenvonor.x3.runtime.bundle.webservices;

import com.zenvonor.x3.shared.bundles.CMessageBase;
import com.zenvonor.x3.shared.bundles.EMessageObject;
import com.zenvonor.x3.shared.bundles.IMessage;

/**
 * Message annonçant une nouvelle classe générée avec sa version.
 */
public class CMessageNewClass extends CMessageBase implements IMessage {

    /**
     * @param aClassName Nom de la classe générée
     * @param aTimeStamp Version du stub
     */
    public CMessageNewClass(String aClassName, String aTimeStamp) {
        // The sender name comes from the activator singleton, so this constructor needs that
        // activator to be set up first.
        super(EMessageObject.NEWCLASS, CActivatorWebservices.getActivatorWebservices().getBundleSymbolicName());
        // The property keys are plain strings; receivers read them under these exact names.
        addProperty("CLASSNAME", aClassName);
        addProperty("TIMESTAMP", aTimeStamp);
    }

}
