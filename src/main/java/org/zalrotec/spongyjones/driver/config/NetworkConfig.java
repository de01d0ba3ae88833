package org.zalrotec.spongyjones.driver.config;

public class NetworkConfig {
	public String serverUrl;
	public int timeout;
	public int status;
	public String error;
}
