/*
 * Selects which key pair and which store readValue and writeValue use.
 */
package org.zalrotec.spongyjones.driver.account2;

public enum StorageScope {
	SHARED, ACCOUNT, SESSION
}
