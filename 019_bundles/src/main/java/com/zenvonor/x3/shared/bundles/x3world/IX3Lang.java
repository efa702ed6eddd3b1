/*
 * Exposes two language strings through getLang and getLangX3.
 */
package com.zenvonor.x3.shared.bundles.x3world;

public interface IX3Lang {

	public String getLang();

	public String getLangX3();
}
