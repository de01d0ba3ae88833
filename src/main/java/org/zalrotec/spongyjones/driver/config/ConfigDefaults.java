package org.zalrotec.spongyjones.driver.config;

public class ConfigDefaults {
}
