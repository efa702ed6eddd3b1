package com.zenvonor.x3.runtime.bundle.httpclient;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

/**
 * Derived implementation of HTTP DELETE method.
 * The implementation is the one of Get request.
 * The special method name DELETE is used.
 * 
 */
public class CHttpDelete extends HttpGet
{
    /**
     * The method name.
     */
    public final static String METHOD_DELETE = "DELETE";

    /** Creates a new delete method. */
    public CHttpDelete(){
       super();
    }

    /** Creates a new DELETE method with the specified URI. */
    public CHttpDelete(URI uri){
        super();
        setURI(uri);
    }

    /** Creates a new DELETE method with the specified URI string. */
    public CHttpDelete(String uri) throws URISyntaxException{
        super();
        setURI(new URI(uri));
    }

    /**
     * Overrides the GET name so the request line is sent as DELETE.
     */
    public String getMethod(){
        return METHOD_DELETE;
    }
}
