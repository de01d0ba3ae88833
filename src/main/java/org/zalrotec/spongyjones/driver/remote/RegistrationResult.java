/*
 * Plain holder for the account, user and phone values from a successful registration.
 */
package org.zalrotec.spongyjones.driver.remote;

public class RegistrationResult {

    public String accountUuid;
    public String userUuid;
    public String phone;

}
