/*
 * Plain holder for an account version and its document ids, filled by SpongyApi.checkAccount.
 */
package org.zalrotec.spongyjones.driver.remote;

import java.util.ArrayList;

public class AccountInfo {

    public String accountVersion;
    public ArrayList<String> documents;

}
