package org.zalrotec.spongyjones.driver.config;

public class ClientCredentials {
	public String deviceName;
	public String deviceModel;
	public String phoneId;
	public String androidId;
	public String deviceInfo;
	public String appVersion;

}
