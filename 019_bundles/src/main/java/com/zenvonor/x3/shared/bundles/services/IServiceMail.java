/*
 * Marker interface for the mail service; it declares no methods.
 */
package com.zenvonor.x3.shared.bundles.services;

public interface IServiceMail {

}
