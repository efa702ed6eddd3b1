package com.zenvonor.x3.shared.bundles;

/**
 * Empty marker interface for the HTTP NTLM client
 */
public interface INTLMHttpClient {

}
