/*
 * Lays out three check boxes in a vertical column and reports their state. getPanel gives the
 * component to place in a window, and each is...Controlled getter reads its box when called, so it
 * reflects the user's latest choice.
 */
package cyrevel.configuration;

import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The "Configure for SDK/J" card: which device functions SDK/J applications control.
 */
public class SDKJConfigurationPanel {

	private final JPanel panel;
	/**
	 * Field initializers run before the constructor body, so the boxes exist when the panel adds
	 * them.
	 */
	private final JCheckBox faxChckBx = createCheckBox("Fax control");
	private final JCheckBox scanChckBx = createCheckBox("Scan control");
	private final JCheckBox copyChckBx = createCheckBox("Copy control");

	public SDKJConfigurationPanel() {
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(faxChckBx);
		panel.add(scanChckBx);
		panel.add(copyChckBx);
	}

	/**
	 * Each box gets the same plain 11-point Dialog font.
	 */
	private static JCheckBox createCheckBox(String text) {
		JCheckBox checkBox = new JCheckBox(text);
		checkBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		return checkBox;
	}

	public JPanel getPanel() {
		return panel;
	}

	public boolean isFaxControlled() {
		return faxChckBx.isSelected();
	}

	public boolean isScanControlled() {
		return scanChckBx.isSelected();
	}

	public boolean isCopyControlled() {
		return copyChckBx.isSelected();
	}
}
