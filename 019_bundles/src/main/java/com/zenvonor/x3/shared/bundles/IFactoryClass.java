package com.zenvonor.x3.shared.bundles;

/**
 * This interface implements Factory Entity/Service call
 */
public interface IFactoryClass {
}
