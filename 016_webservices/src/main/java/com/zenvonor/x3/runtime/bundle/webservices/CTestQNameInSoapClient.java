package com.zenvonor.x3.runtime.bundle.webservices;

import javax.xml.namespace.QName;

/**
 * Des idee de test QName in soapClient.
 */
@SuppressWarnings("PMD.SystemPrintln")
public class CTestQNameInSoapClient {

    void testQName() {
        // Builds a QName and reads its namespace without using the result.
        QName wQName = new QName("NameSpace", "uri");
        wQName.getNamespaceURI();
    }

}
