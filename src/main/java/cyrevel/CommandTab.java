package cyrevel;

import javax.swing.JPanel;

/**
 * A tab of the client window. Run asks the selected tab for the generator that makes one task per
 * device.
 */
public abstract class CommandTab extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException;
}
