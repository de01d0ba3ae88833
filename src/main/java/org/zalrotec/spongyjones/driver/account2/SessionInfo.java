/*
 * Carries a signed session token together with the user UUID and account version.
 */
package org.zalrotec.spongyjones.driver.account2;

public class SessionInfo {
	public String token;
	public String userUuid;
	public String accountVersion;
}
