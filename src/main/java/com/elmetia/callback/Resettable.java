/*
 * Declares one reset hook, clearInstance; each implementor defines what it clears.
 */
package com.elmetia.callback;

public interface Resettable {

	void clearInstance();

}
