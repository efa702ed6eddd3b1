package com.zenvonor.x3.shared.bundles.services;

/**
 * This service serves as an additional indicator on the bundle who need an x3 context.
 */
public interface IServiceX3ContextDelegation {
}
