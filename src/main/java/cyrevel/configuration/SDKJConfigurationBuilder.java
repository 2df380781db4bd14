/*
 * Turns three on/off choices into the map of SDK/J Service Program values, "1" for controlled and
 * "0" otherwise. The with methods return the builder so calls chain, and build reads the flags
 * when it is called.
 */
package cyrevel.configuration;

import java.util.HashMap;
import java.util.Map;

import ricoh.rxop.rxsp.ServiceProgram;

/**
 * Builds the Service Program values for SDK/J: "1" for each function SDK/J controls, "0" for the
 * others.
 */
public class SDKJConfigurationBuilder {
	private static final String CONTROLLED = "1";
	private static final String NOT_CONTROLLED = "0";

	/**
	 * The flags default to false, so a function never set maps to "0".
	 */
	private boolean faxControl;
	private boolean scanControl;
	private boolean copyControl;

	public SDKJConfigurationBuilder withFaxControl(boolean faxControl) {
		this.faxControl = faxControl;
		return this;
	}

	public SDKJConfigurationBuilder withScanControl(boolean scanControl) {
		this.scanControl = scanControl;
		return this;
	}

	public SDKJConfigurationBuilder withCopyControl(boolean copyControl) {
		this.copyControl = copyControl;
		return this;
	}

	public Map<ServiceProgram, String> build() {
		// Each build returns a new map that always holds exactly the three SDK/J entries.
		Map<ServiceProgram, String> config = new HashMap<ServiceProgram, String>();
		config.put(ServiceProgram.SDKJ_FAX_CONTROL, faxControl ? CONTROLLED : NOT_CONTROLLED);
		config.put(ServiceProgram.SDKJ_SCAN_CONTROL, scanControl ? CONTROLLED : NOT_CONTROLLED);
		config.put(ServiceProgram.SDKJ_COPY_CONTROL, copyControl ? CONTROLLED : NOT_CONTROLLED);
		return config;
	}
}
