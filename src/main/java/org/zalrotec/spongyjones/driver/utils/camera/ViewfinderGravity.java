package org.zalrotec.spongyjones.driver.utils.camera;

public enum ViewfinderGravity {
	CENTER
}
