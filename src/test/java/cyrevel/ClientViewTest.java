/*
 * Drives the client window as a user would, against device properties files in a temporary folder
 * that the rxop.devices system property points to. setUp writes the ACL file and builds the window
 * on the Swing thread. The run helper then selects a command in the tab's list, types the
 * addresses, clicks Run and waits until Run is enabled again. Three tests check the two configure
 * commands on two devices and the error paths, reading back the device files, the status table and
 * the message area.
 */
package cyrevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cyrevel.configuration.SmartSDKConfiguration;
import ricoh.rxop.rxsp.ServiceProgram;

/**
 * Runs the Configuration tab's commands from the client window on stand-in device files.
 */
public class ClientViewTest {

	/**
	 * This is the first line of the ACL file and the acl value in every device file, so the device
	 * accepts Service Program requests unless a test overrides it.
	 */
	private static final String ACL = "test-acl";
	private static final String SMART_SDK = "Configure for SmartSDK";
	private static final String SDKJ = "Configure for SDK/J";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClientView view;

	@Before
	public void setUp() throws Exception {
		System.setProperty("rxop.devices", folder.getRoot().getPath());
		Settings.aclFile = folder.newFile("acl.txt");
		// Only the first line should be used, so the second line checks that the rest is ignored.
		Files.writeString(Settings.aclFile.toPath(), ACL + "\nignored line\n");
		SwingUtilities.invokeAndWait(() -> view = new ClientView());
	}

	@After
	public void tearDown() {
		view.dispose();
	}

	@Test
	public void configureForSmartSDKOnTwoDevices() throws Exception {
		// The extra auth key is outside the configured settings, so the assertion on it below
		// shows that applying auth settings keeps other keys.
		writeDevice("127.0.0.1", "smartPanel=true", "auth.user.tools=false", "auth.extra.key=keep", "sp.TRACK_PERMISSION=0");
		writeDevice("127.0.0.2", "smartPanel=true");

		String messages = run(SMART_SDK, "127.0.0.1, 127.0.0.2");

		for (String ip : new String[] { "127.0.0.1", "127.0.0.2" }) {
			Properties device = readDevice(ip);
			for (Map.Entry<ServiceProgram, String> sp : SmartSDKConfiguration.getServiceProgramConfig().entrySet()) {
				assertEquals(sp.getValue(), device.getProperty("sp." + sp.getKey().getName()));
			}
			for (Map.Entry<String, String> auth : SmartSDKConfiguration.getAdminAuthConfig().entrySet()) {
				assertEquals(auth.getValue(), device.getProperty("auth." + auth.getKey()));
			}
			assertTrue(messages, messages.contains(ip + ": Successfully completed " + SMART_SDK));
		}
		assertEquals("keep", readDevice("127.0.0.1").getProperty("auth.extra.key"));
		assertEquals("100", view.statusModel.getValueAt(0, 1));
		assertEquals("100", view.statusModel.getValueAt(1, 1));
	}

	@Test
	public void configureForSDKJSetsHeapAndControlledFunctions() throws Exception {
		writeDevice("127.0.0.1", "heapSizeMax=200", "heapSizeSet=100", "stackSizeSet=64");
		// A heap already at 75% of the maximum is left alone.
		writeDevice("127.0.0.2", "heapSizeMax=200", "heapSizeSet=150", "stackSizeSet=64");
		// Scan control is left unchecked, so its Service Program is expected to be "0".
		SwingUtilities.invokeAndWait(() -> {
			find(view.tabs, AbstractButton.class, "Fax control").setSelected(true);
			find(view.tabs, AbstractButton.class, "Copy control").setSelected(true);
		});

		String messages = run(SDKJ, "127.0.0.1 127.0.0.2");

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("sp.SDKJ_FAX_CONTROL", "1");
		expected.put("sp.SDKJ_SCAN_CONTROL", "0");
		expected.put("sp.SDKJ_COPY_CONTROL", "1");
		// 150 is 75% of heapSizeMax 200, so device 1 is raised from 100, device 2 stays at 150,
		// and the stack size is kept at 64.
		expected.put("heapSizeSet", "150");
		expected.put("stackSizeSet", "64");
		for (String ip : new String[] { "127.0.0.1", "127.0.0.2" }) {
			Properties device = readDevice(ip);
			for (Map.Entry<String, String> entry : expected.entrySet()) {
				assertEquals(ip + " " + entry.getKey(), entry.getValue(), device.getProperty(entry.getKey()));
			}
			assertTrue(messages, messages.contains(ip + ": Successfully completed " + SDKJ));
		}
	}

	@Test
	public void errorsAreShownAndLeaveDevicesUnchanged() throws Exception {
		writeDevice("127.0.0.1", "smartPanel=false");
		// A later key overrides the acl line that writeDevice puts first, so this device refuses
		// the request's ACL.
		writeDevice("127.0.0.2", "smartPanel=true", "acl=other-acl");
		byte[] noPanelBefore = Files.readAllBytes(deviceFile("127.0.0.1").toPath());
		byte[] refusingBefore = Files.readAllBytes(deviceFile("127.0.0.2").toPath());

		// With no command selected the generator throws, and run returns before the device list
		// changes.
		assertTrue(run(null, "127.0.0.1").contains("ERROR: No command selected."));
		assertEquals(0, view.statusModel.getRowCount());

		File acl = Settings.aclFile;
		Settings.aclFile = new File(folder.getRoot(), "missing.txt");
		assertTrue(run(SMART_SDK, "127.0.0.1").contains("ERROR: ACL file not found: " + Settings.aclFile.getAbsolutePath()));
		// The ACL file setting is static, so it is restored before the next run; setUp sets it
		// again for each test.
		Settings.aclFile = acl;

		String messages = run(SMART_SDK, "127.0.0.1 127.0.0.2");
		assertTrue(messages, messages.contains("127.0.0.1: ERROR: Failed to run " + SMART_SDK
				+ ": Device does not have a Smart Operation Panel"));
		assertTrue(messages, messages.contains("127.0.0.2: ERROR: Failed to run " + SMART_SDK
				+ ": Unable to apply SP codes. Device may not be supported."));
		// The failing runs must leave both files byte for byte as they were.
		assertArrayEquals(noPanelBefore, Files.readAllBytes(deviceFile("127.0.0.1").toPath()));
		assertArrayEquals(refusingBefore, Files.readAllBytes(deviceFile("127.0.0.2").toPath()));
		assertEquals("error", view.statusModel.getValueAt(0, 1));
		assertEquals("error", view.statusModel.getValueAt(1, 1));
	}

	/** Selects the command (none for null), types the addresses, presses Run and waits for the end. */
	@SuppressWarnings("unchecked")
	private String run(String command, String addresses) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JList<String> commands = find(view.tabs, JList.class, null);
			if (command == null) {
				commands.clearSelection();
			} else {
				commands.setSelectedValue(command, false);
			}
			view.addressTxtFld.setText(addresses);
			// doClick calls run() on this thread, which disables Run before invokeAndWait returns.
			// If run returns early on an error, Run stays enabled and the wait below ends at once.
			view.runBttn.doClick();
		});
		// The 20-second cap makes a stuck run fail the assertions instead of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		while (!view.runBttn.isEnabled() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		String[] messages = new String[1];
		// Reading on the Swing thread runs after events queued before it, such as message appends.
		SwingUtilities.invokeAndWait(() -> messages[0] = view.messageTxtArea.getText());
		return messages[0];
	}

	/**
	 * The search is depth-first over nested containers. A non-null text casts the match to
	 * AbstractButton, so text is only passed for button types.
	 */
	private static <T> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)
					&& (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private File deviceFile(String ip) {
		return new File(folder.getRoot(), ip + ".properties");
	}

	private void writeDevice(String ip, String... lines) throws IOException {
		// The acl line comes first so that a test can override it with a later acl line.
		Files.writeString(deviceFile(ip).toPath(), "acl=" + ACL + "\n" + String.join("\n", lines) + "\n");
	}

	private Properties readDevice(String ip) throws IOException {
		Properties device = new Properties();
		try (Reader reader = new FileReader(deviceFile(ip))) {
			device.load(reader);
		}
		return device;
	}
}
