/*
 * Swing tab that lets the user pick a service-program command, collects that command's inputs into
 * a property table, and runs it on each device through a generated task. The constructor lists
 * only commands whose status column is non-null and wires list selection to a CardLayout that
 * shows the matching input card. getCommandTaskGenerator validates the inputs eagerly and
 * snapshots them into a Hashtable under the KEY_* constants. SPCommandTaskGenerator hands that one
 * table to every SPCommandTask it creates. Each task reads the command back from the table,
 * dispatches on it, reports through the view and counts down the latch.
 */
package cyrevel.configuration;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cyrevel.ClientView;
import cyrevel.CommandTab;
import cyrevel.CommandTaskGenerator;
import cyrevel.DeviceContext;
import cyrevel.Settings;
import cyrevel.Utilities;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxconf.AdminAuthSettings;
import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxsp.ByteArray;
import ricoh.rxop.rxsp.SPManager;
import ricoh.rxop.rxsp.SPValue;
import ricoh.rxop.rxsp.ServiceProgram;

/**
 * Row order in COMMANDS matters: the listener, the dispatch in run and the two
 * getConfigure*Command helpers all address rows by fixed index 0 to 3.
 */
public class SPCommandTab extends CommandTab {

	private static final Logger logger = LoggerFactory.getLogger(SPCommandTab.class);

	/**
	 * A non-null status keeps a command in the list. The constructor filter drops rows whose
	 * status is OPTION_DISABLED.
	 */
	private static final String OPTION_ENABLED = "enabled";
	private static final String OPTION_DISABLED = null; // doesn't work
														// with{false/disabled}
	private static final String DISPLAY_SP_PANEL = "spCard";
	private static final String DISPLAY_CONFIGURE_SDKJ_PANEL = "sdkj";
	private static final String DISPLAY_EMPTY_PANEL = "emptyCard";
	private static final long serialVersionUID = 1L;
	private static final int LIST_WIDTH = 150;

	// Command | Display | Status
	private final String[][] COMMANDS =
			{ { "Get SP", DISPLAY_SP_PANEL, OPTION_DISABLED },
					{ "Set SP", DISPLAY_SP_PANEL, OPTION_DISABLED },
					{ "Configure for SmartSDK", DISPLAY_EMPTY_PANEL, OPTION_ENABLED },
					{ "Configure for SDK/J", DISPLAY_CONFIGURE_SDKJ_PANEL, OPTION_ENABLED } };
	/**
	 * Keys shared by the builders in getSelectedCommandProperties and the readers in
	 * SPCommandTask.run. Renaming one side without the other makes run read null values.
	 */
	private final String KEY_COMMAND = "COMMAND";
	private final String KEY_RXSP_SERVLET = "RXSP_SERVLET";
	private final String KEY_ACL = "KEY_ACL";

	private final String KEY_SP = "SP";
	private final String KEY_SP_VALUE_MAP = "SP_VALUE_MAP";
	private final String KEY_ADMIN_AUTH_CONFIG_VALUE_MAP = "ADMIN_AUTH_CONFIG_VALUE_MAP";

	// Variables declaration - do not modify
	private final JPanel cmdMainPnl;
	private final JList<String> spCommands;
	private final JScrollPane spScrllPn;
	private final JPanel cmdVarPnl;
	private final ListSelectionModel listSelectionModel;
	private JPanel spCardPnl;
	private JLabel spvalLbl;
	private JTextField spvalTxtFld;
	private JTextField aclfileTxtFld;
	private JButton aclbrowseBttn;
	private JLabel aclfileLbl;
	private JComboBox<String> spnumCmbBx;
	private JPanel compSettingsPnl;
	private JLabel compSettingsLbl;
	private JCheckBox rxspServletChckBx;
	private JCheckBox httpsChckBx;
	private final SDKJConfigurationPanel sdkjConfigurationPanel;

	// End of variables declaration

	public SPCommandTab() {
		this.setName("Configuration");

		spCommands = new JList<String>();
		spCommands.setFont(new Font("Dialog", Font.PLAIN, 11));

		// add commands in available list to command list field
		DefaultListModel<String> cmdModel = new DefaultListModel<String>();
		// With the current table, only Configure for SmartSDK and Configure for SDK/J pass this
		// check, because Get SP and Set SP carry a null status.
		for (int i = 0; i < COMMANDS.length; i++) {
			if (COMMANDS[i][2] != null) {
				cmdModel.addElement(COMMANDS[i][0]);
			}
		}
		spCommands.setModel(cmdModel);

		listSelectionModel = spCommands.getSelectionModel();
		listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		spCommands.setSelectionModel(listSelectionModel);
		spCommands.setFixedCellWidth(LIST_WIDTH);
		// Picks the COMMANDS row for the current selection and shows that row's card. The last
		// branch also catches a null selection, so clearing the list shows the SDK/J card.
		spCommands.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				int index;
				// This cast relies on the CardLayout installed on cmdVarPnl further down. The
				// listener only fires after construction, when cmdVarPnl has been assigned.
				final CardLayout cl = (CardLayout) cmdVarPnl.getLayout();

				if (COMMANDS[0][0].equals(spCommands.getSelectedValue()))
				{
					// Get SP needs only an SP number, so the value row is hidden. Set SP shows it
					// again below.
					spvalLbl.setVisible(false);
					spvalTxtFld.setVisible(false);
					index = 0;

				}
				else if (COMMANDS[1][0].equals(spCommands.getSelectedValue()))
				{
					spvalLbl.setVisible(true);
					spvalTxtFld.setVisible(true);
					index = 1;
				}
				else if (getConfigureSmartSDKCommand().equals(spCommands.getSelectedValue()))
				{
					index = 2;
				}
				else
				{
					index = 3;
				}
				// Column 1 of the chosen row is the card name. For example, index 2 shows the
				// empty card, because SmartSDK configuration needs no user input.
				cl.show(cmdVarPnl, COMMANDS[index][1]);
				cmdVarPnl.setVisible(true);
			}
		});

		// Must run before the layout below, which places compSettingsPnl; calling it later would
		// hand GroupLayout a null component.
		this.componentSettingsContents();

		cmdMainPnl = new JPanel();

		final GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(compSettingsPnl, GroupLayout.DEFAULT_SIZE, 925, Short.MAX_VALUE)
										.addGroup(groupLayout.createSequentialGroup()
												.addGap(0)
												.addComponent(cmdMainPnl, GroupLayout.DEFAULT_SIZE, 925,
														Short.MAX_VALUE)))
								.addGap(0)));
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addGap(0)
								.addComponent(compSettingsPnl, GroupLayout.PREFERRED_SIZE, 19,
										GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(cmdMainPnl, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(67, Short.MAX_VALUE)));
		setLayout(groupLayout);

		// The command list gets no horizontal scrollbar and relies on setFixedCellWidth for its
		// width.
		spScrllPn = new JScrollPane(spCommands);
		spScrllPn.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		spScrllPn.setPreferredSize(new Dimension(93, 139));

		cmdVarPnl = new JPanel();
		cmdVarPnl.setName("cmdVarJPanel"); // NO I18N

		// CardLayout shows the first card added (the empty panel) until a command is selected.
		cmdVarPnl.setLayout(new CardLayout());
		final GroupLayout gl_cmdMainPnl = new GroupLayout(cmdMainPnl);
		gl_cmdMainPnl.setHorizontalGroup(
				gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_cmdMainPnl.createSequentialGroup()
								.addGap(1)
								.addComponent(spScrllPn, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 666, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(150, Short.MAX_VALUE)));
		gl_cmdMainPnl.setVerticalGroup(
				gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_cmdMainPnl.createSequentialGroup()
								.addGroup(gl_cmdMainPnl.createParallelGroup(Alignment.LEADING)
										.addComponent(cmdVarPnl, GroupLayout.PREFERRED_SIZE, 182,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(spScrllPn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(93, Short.MAX_VALUE)));
		cmdMainPnl.setLayout(gl_cmdMainPnl);

		// Must precede the cmdVarPnl.add calls, which register spCardPnl as a card.
		this.setupSPCardContents();

		sdkjConfigurationPanel = new SDKJConfigurationPanel();

		cmdVarPnl.add(new JPanel(), DISPLAY_EMPTY_PANEL);
		cmdVarPnl.add(spCardPnl, DISPLAY_SP_PANEL);
		cmdVarPnl.add(this.sdkjConfigurationPanel.getPanel(), DISPLAY_CONFIGURE_SDKJ_PANEL);
	}

	/**
	 * Builds the strip with the Https and RxspServlet checkboxes. Both are preselected and
	 * disabled, so the RxspServlet value copied into every command's properties stays true unless
	 * other code changes it. The strip itself is hidden at the end.
	 */
	private void componentSettingsContents() {
		compSettingsPnl = new JPanel();
		compSettingsPnl.setBorder(new MatteBorder(0, 0, 1, 0, Color.BLACK));
		compSettingsPnl.setBackground(new Color(191, 205, 219));
		compSettingsPnl.setPreferredSize(new Dimension(140, 25));

		compSettingsLbl = new JLabel("Component Settings:");
		compSettingsLbl.setFont(new Font("Dialog", Font.PLAIN, 11));

		rxspServletChckBx = new JCheckBox("RxspServlet");
		rxspServletChckBx.setEnabled(false);
		rxspServletChckBx.setSelected(true);
		rxspServletChckBx.setFont(new Font("Dialog", Font.PLAIN, 11));

		httpsChckBx = new JCheckBox("Https");
		httpsChckBx.setEnabled(false);
		httpsChckBx.setSelected(true);
		httpsChckBx.setFont(new Font("Dialog", Font.PLAIN, 11));
		final GroupLayout gl_compSettingsPnl = new GroupLayout(compSettingsPnl);
		gl_compSettingsPnl.setHorizontalGroup(
				gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_compSettingsPnl.createSequentialGroup()
								.addGap(5)
								.addComponent(compSettingsLbl)
								.addGap(2)
								.addComponent(httpsChckBx)
								.addGap(2)
								.addComponent(rxspServletChckBx)
								.addContainerGap(681, Short.MAX_VALUE)));
		gl_compSettingsPnl.setVerticalGroup(
				gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_compSettingsPnl.createSequentialGroup()
								.addGap(1)
								.addGroup(gl_compSettingsPnl.createParallelGroup(Alignment.LEADING)
										.addComponent(httpsChckBx, GroupLayout.PREFERRED_SIZE, 15,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(compSettingsLbl, GroupLayout.PREFERRED_SIZE, 19,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(rxspServletChckBx, GroupLayout.PREFERRED_SIZE, 15,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		compSettingsPnl.setLayout(gl_compSettingsPnl);

		compSettingsPnl.setVisible(false);
	}

	/**
	 * Builds the card shared by Get SP and Set SP: an ACL file row with a browse button, a combo
	 * of all service programs, and a value row that the list listener shows only for Set SP.
	 */
	private void setupSPCardContents() {
		spCardPnl = new JPanel();
		spvalLbl = new JLabel();
		spvalLbl.setHorizontalAlignment(SwingConstants.LEFT);
		spvalLbl.setText("SP Value:"); // NO I18N
		spvalLbl.setFont(new Font("Dialog", Font.PLAIN, 11));

		spvalTxtFld = new JTextField();
		spvalTxtFld.setFont(new Font("Dialog", Font.PLAIN, 11));

		aclfileTxtFld = new JTextField();
		aclfileTxtFld.setFont(new Font("Dialog", Font.PLAIN, 11));

		aclbrowseBttn = new JButton();
		aclbrowseBttn.setText("..."); // NO I18N
		aclbrowseBttn.setFont(new Font("Dialog", Font.BOLD, 13));
		aclbrowseBttn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				SPCommandTab.this.aclBrowseJButtonActionPerformed(evt);
			}
		});

		aclfileLbl = new JLabel();
		aclfileLbl.setHorizontalAlignment(SwingConstants.LEFT);
		aclfileLbl.setFont(new Font("Dialog", Font.PLAIN, 11));
		aclfileLbl.setText("ACL File:"); // NO I18N

		spnumCmbBx = new JComboBox<String>();
		spnumCmbBx.setPreferredSize(new Dimension(20, 20));
		spnumCmbBx.setMinimumSize(new Dimension(20, 20));
		spnumCmbBx.setFont(new Font("Dialog", Font.PLAIN, 11));

		// The combo lists every ServiceProgram that getAll returns, in that order, so a combo
		// index maps straight to this list.
		List<ServiceProgram> sps = ServiceProgram.getAll();
		spnumCmbBx.setModel(new SPComboBoxModel(sps));

		final GroupLayout gl_spCard = new GroupLayout(spCardPnl);
		gl_spCard.setHorizontalGroup(
				gl_spCard.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_spCard.createSequentialGroup()
								.addGap(10)
								.addGroup(gl_spCard.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_spCard.createSequentialGroup()
												.addGroup(gl_spCard.createParallelGroup(Alignment.LEADING)
														.addComponent(aclfileLbl, GroupLayout.PREFERRED_SIZE, 55,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(spvalLbl, GroupLayout.PREFERRED_SIZE, 55,
																GroupLayout.PREFERRED_SIZE))
												.addGap(2)
												.addGroup(gl_spCard.createParallelGroup(Alignment.LEADING)
														.addComponent(spvalTxtFld, GroupLayout.PREFERRED_SIZE, 110,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(aclfileTxtFld, GroupLayout.PREFERRED_SIZE, 375,
																GroupLayout.PREFERRED_SIZE))
												.addGap(3)
												.addComponent(aclbrowseBttn, GroupLayout.PREFERRED_SIZE, 31,
														GroupLayout.PREFERRED_SIZE))
										.addComponent(spnumCmbBx, GroupLayout.PREFERRED_SIZE, 465,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(193, Short.MAX_VALUE)));
		gl_spCard.setVerticalGroup(
				gl_spCard.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_spCard.createSequentialGroup()
								.addGap(12)
								.addGroup(gl_spCard.createParallelGroup(Alignment.BASELINE)
										.addComponent(aclfileTxtFld, GroupLayout.PREFERRED_SIZE, 25,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(aclfileLbl, GroupLayout.PREFERRED_SIZE, 25,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(aclbrowseBttn, GroupLayout.PREFERRED_SIZE, 21,
												GroupLayout.PREFERRED_SIZE))
								.addGap(12)
								.addComponent(spnumCmbBx, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addGap(12)
								.addGroup(gl_spCard.createParallelGroup(Alignment.BASELINE)
										.addComponent(spvalLbl, GroupLayout.PREFERRED_SIZE, 25,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(spvalTxtFld, GroupLayout.PREFERRED_SIZE, 25,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(71, Short.MAX_VALUE)));
		spCardPnl.setLayout(gl_spCard);
	}

	/**
	 * Opens a chooser starting in the relative directory "resources". The text field is updated
	 * only when the user approves a file; cancelling leaves the previous path.
	 */
	private void aclBrowseJButtonActionPerformed(final ActionEvent evt)
	{
		final JFileChooser jfc = new JFileChooser("resources");
		final int result = jfc.showOpenDialog(this);

		if (result == JFileChooser.APPROVE_OPTION)
		{
			this.aclfileTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
		}

	}

	/**
	 * Builds the immutable input snapshot for one run. It stores the command name and the servlet
	 * flag, then adds command-specific entries. Any missing input raises IllegalArgumentException
	 * before a task exists.
	 */
	private Hashtable<String, Object> getSelectedCommandProperties() throws IllegalArgumentException {

		Hashtable<String, Object> cmdProps = new Hashtable<String, Object>();
		
		String selectedCommand = spCommands.getSelectedValue();
		if (selectedCommand == null) {
			throw new IllegalArgumentException("No command selected.");
		}
		cmdProps.put(KEY_COMMAND, selectedCommand);		
		cmdProps.put(KEY_RXSP_SERVLET, rxspServletChckBx.isSelected());
		
		if (getConfigureSmartSDKCommand().equals(selectedCommand)) {

			addConfigureSmartSDKCmdProps(cmdProps);
		} else if (getConfigureSDKJCommand().equals(selectedCommand)) {
			
			addConfigureSDKJCmdProps(cmdProps);
		} else {

			addGetOrSetCmdProps(cmdProps, selectedCommand);
		}
		Utilities.printCommandProperties(cmdProps);
		return cmdProps;
	}

	/**
	 * SDK/J ignores the ACL text field and reads the configured Settings.aclFile. The SP map comes
	 * from the fax, scan and copy flags on the SDK/J card.
	 */
	private void addConfigureSDKJCmdProps(Hashtable<String, Object> cmdProps) {
		
		cmdProps.put(KEY_ACL, getACL(Settings.aclFile));
		cmdProps.put(KEY_SP_VALUE_MAP, new SDKJConfigurationBuilder().withFaxControl(sdkjConfigurationPanel.isFaxControlled()).withScanControl(sdkjConfigurationPanel.isScanControlled()).withCopyControl(sdkjConfigurationPanel.isCopyControlled()).build());
	}

	/**
	 * Checks run in order: ACL path, then SP selection, then (Set SP only) a non-empty value. The
	 * first missing input aborts. For Get SP, no value map is stored, so only getSp may consume
	 * these properties.
	 */
	private void addGetOrSetCmdProps(Hashtable<String, Object> cmdProps, String selectedCommand) {

		String fileName = aclfileTxtFld.getText();
		if (fileName == null || "".equals(fileName)) {
			throw new IllegalArgumentException("No ACL file specified.");
		}
		cmdProps.put(KEY_ACL, getACL(new File(fileName)));
	
		SPComboBoxModel model = (SPComboBoxModel) spnumCmbBx.getModel();
		// JComboBox finds this index by comparing the model's stored selection with each name from
		// getElementAt. It is -1 when nothing is selected.
		int index = spnumCmbBx.getSelectedIndex();
		if (index == -1)
		{
			throw new IllegalArgumentException("No Service Program selected.");
		}
		ServiceProgram serviceProgram = model.get(index);
		cmdProps.put(KEY_SP, serviceProgram);

		if (COMMANDS[1][0].equals(selectedCommand))
		{
			String spValue = spvalTxtFld.getText();
			if (spValue == null || "".equals(spValue)) {
				
				throw new IllegalArgumentException("No Service Program value specified.");
			}
			// A one-entry map lets Set SP reuse applySpCodes, the same writer the configure
			// commands use with their larger maps.
			Map<ServiceProgram, String> map = new HashMap<ServiceProgram, String>();
			map.put(serviceProgram, spValue);
			cmdProps.put(KEY_SP_VALUE_MAP, map);
		}
	}

	/**
	 * SmartSDK needs both an SP map and an admin-auth map. Both come from SmartSDKConfiguration,
	 * and the ACL comes from Settings.aclFile.
	 */
	private void addConfigureSmartSDKCmdProps(Hashtable<String, Object> cmdProps) {

		cmdProps.put(KEY_ACL, this.getACL(Settings.aclFile));
		cmdProps.put(KEY_SP_VALUE_MAP, SmartSDKConfiguration.getServiceProgramConfig());
		cmdProps.put(KEY_ADMIN_AUTH_CONFIG_VALUE_MAP, SmartSDKConfiguration.getAdminAuthConfig());
	}

	private String getConfigureSmartSDKCommand() {
		return COMMANDS[2][0];
	}

	private String getConfigureSDKJCommand() {
		return COMMANDS[3][0];
	}

	/**
	 * A missing file and an empty file both fail with "ACL file not found". Read errors are
	 * wrapped, so callers handle only IllegalArgumentException.
	 */
	private String getACL(File aclFile) throws IllegalArgumentException {

		if (aclFile.exists() && aclFile.length() > 0) {
			try {

				return extractACL(aclFile);
			} catch (IOException e) {
				throw new IllegalArgumentException("ACL read error.", e);
			}
		}
		throw new IllegalArgumentException("ACL file not found: " + aclFile.getAbsolutePath());
	}

	/**
	 * Only the first line of the file is used as the ACL. The reader is closed in finally even
	 * when readLine throws, and close errors are ignored.
	 */
	private String extractACL(File aclFile) throws IOException {
		BufferedReader br = null;
		String extractedAcl = "";
		try {
			br = new BufferedReader(new FileReader(aclFile));
			extractedAcl = br.readLine();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		return extractedAcl;
	}

	/**
	 * Validation runs here, on the calling thread, so bad input is reported once instead of
	 * failing in every device task.
	 */
	@Override
	public CommandTaskGenerator getCommandTaskGenerator() throws IllegalArgumentException {

		return new SPCommandTaskGenerator(getSelectedCommandProperties());
	}

	/**
	 * Shows service-program names while keeping the ServiceProgram objects for lookup by index.
	 * The selection is stored exactly as JComboBox passes it, which is the display name string.
	 */
	class SPComboBoxModel extends AbstractListModel<String> implements ComboBoxModel<String> {
		private static final long serialVersionUID = 1L;
		private Object selectedItem = null;
		List<ServiceProgram> servicePrograms = null;
		
		public SPComboBoxModel(List<ServiceProgram> servicePrograms) { 
			this.servicePrograms = servicePrograms; 
		}

		public ServiceProgram get(int index) {
			return servicePrograms.get(index);
		}

		@Override
		public int getSize() {
			return servicePrograms.size();
		}

		@Override
		public String getElementAt(int index) {
			return get(index).getName();
		}

		@Override
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		} 

	}

	/**
	 * Every task from one generator shares the same property table, so every device receives
	 * identical inputs. No cleanup runs after completion.
	 */
	class SPCommandTaskGenerator implements CommandTaskGenerator {

		Hashtable<String, Object> cmdProps = null;

		public SPCommandTaskGenerator(Hashtable<String, Object> cmdProps) {
			this.cmdProps = cmdProps;
		}

		@Override
		public Runnable create(DeviceContext device, ClientView view, CountDownLatch latch) {
			return new SPCommandTask(device, view, latch, cmdProps);
		}

		@Override
		public void doAfterFinished() {

		}
	}

	/**
	 * Runs one command against one device. The latch is counted down in finally on every path, so
	 * a thread waiting for all devices is not left blocked.
	 */
	class SPCommandTask implements Runnable {

		private DeviceContext device = null;
		private ClientView view = null;
		private CountDownLatch latch = null;
		private final Hashtable<String, Object> cmdProps;
		
		public SPCommandTask(DeviceContext device, ClientView view, CountDownLatch latch, Hashtable<String, Object> cmdProps) {
			this.device = device;
			this.view = view;
			this.latch = latch;
			this.cmdProps = cmdProps;
		}

		@Override
		public void run() {
			String cmd = (String) this.cmdProps.get(KEY_COMMAND);
			logger.debug("Running {} for device: {}", cmd, device.getIp());
			view.display(device,
					"Running " + cmd + "...");

			try {
				// Status goes to init before the SP manager is obtained and to executing only
				// after, so a failure while connecting is reported from the init state.
				device.setStatusInit();				
				SPManager spManager = device.getSpManager((Boolean) cmdProps.get(KEY_RXSP_SERVLET));
				device.setStatusExecuting();
				final String acl = (String) cmdProps.get(KEY_ACL);
				// Dispatch compares against the same COMMANDS rows used when the properties were
				// built. An unknown name runs nothing but still reports success.
				if (getConfigureSmartSDKCommand().equals(cmd)) {

					this.configureSmartSDK(spManager, acl);				
				} else if (getConfigureSDKJCommand().equals(cmd)) {
					
					configureSDKJ(spManager, acl);
				} else if (COMMANDS[0][0].equals(cmd)) {

					this.getSp(spManager, acl);
				} else if (COMMANDS[1][0].equals(cmd)) {

					this.applySpCodes(spManager, acl);
				}

				logger.debug("Finished running {}", cmd);
				device.waitForStatusProgress(device);
				view.display(device, "Successfully completed "
						+ cmd);
			} catch (Exception e) {

				logger.error("Failed to run {} for device {}", cmd, device.getIp(), e);
				
				device.setStatusError();
				view.displayError(device, "Failed to run " + cmd
						+ ": " + e.getMessage());
				
				return;
			}
			finally {
				// On a path that neither finished the operation nor hit an error, the status is
				// forced to 100 before the latch is released.
				if (!device.getCmdOp().isDone() && !device.getStatus().equals("error")) {
					device.setStatus("100");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
				latch.countDown();
			}
		}

		/**
		 * Reads exactly one SP, taking the first returned value. A failed read is turned into an
		 * exception carrying the SP name, so run reports it like any other failure.
		 */
		private void getSp(SPManager spManager, String acl) throws Exception {

			List<ServiceProgram> spList = new ArrayList<ServiceProgram>();
			spList.add((ServiceProgram) this.cmdProps.get(KEY_SP));
			List<SPValue> values = spManager.getSPData(acl, spList);
			SPValue spValue = values.get(0);
			String spName = spValue.getServiceProgram().getName();
			if (spValue.isSuccess()) {
				view.display(spName + " -> " + spValue.toString() + ":"
						+ spValue.toDisplayString());
			} else {
				throw new Exception(spName
						+ " - " + spValue.getException().getMessage(),
						spValue.getException());
			}
		}

		/**
		 * Refuses devices without a Smart Operation Panel before writing anything. SP codes are
		 * applied before admin-auth settings, so an SP failure leaves the auth settings untouched.
		 */
		private void configureSmartSDK(SPManager spManager, String acl) throws Exception {

			if (!device.getrDevice().usingSmartPanel())
			{
				throw new IllegalStateException("Device does not have a Smart Operation Panel");
			}
			this.applySpCodes(spManager, acl);
			this.applyAdminAuthSettings(device, this.cmdProps);
		}

		/**
		 * The heap size is adjusted first; if that throws, no SP codes are written.
		 */
		private void configureSDKJ(SPManager spManager, String acl) throws Exception {

			this.setHeapSize(device.getrDevice(), 75);
			this.applySpCodes(spManager, acl);
		}

		/**
		 * Reads the current values first so each SPValue carries a ByteArray to modify. It writes
		 * the new strings into those arrays and sends them in one setSPData call. Every failed
		 * result is logged before a single exception is thrown, so one bad SP does not hide the
		 * others.
		 */
		private void applySpCodes(SPManager spManager, String acl) throws Exception {

			@SuppressWarnings("unchecked")
			Map<ServiceProgram, String> config = (Map<ServiceProgram, String>) this.cmdProps.get(KEY_SP_VALUE_MAP);
			List<ServiceProgram> spList = new ArrayList<ServiceProgram>(
					config.keySet());
			logger.debug("Creating SP values to apply");

			// Fetch the current SPValue instances to obtain their ByteArray
			List<SPValue> values = spManager.getSPData(acl, spList);

			// Put settings to apply in the retrieved SPValue instances
			Hashtable<ServiceProgram, ByteArray> spBytes = new Hashtable<ServiceProgram, ByteArray>();
			for (SPValue value : values) {
				ServiceProgram sp = value.getServiceProgram();
				// Only SPs returned by getSPData are written. The value for each is looked up by
				// the ServiceProgram that the device returned.
				value.setValue(config.get(sp));
				spBytes.put(sp, value.getByteArray());
			}

			logger.debug("Applying SP values to device");
			List<SPValue> results = spManager.setSPData(acl, spBytes);

			boolean success = true;
			for (SPValue value : results) {
				if (!value.isSuccess()) {
					String spName = value.getServiceProgram().getName();
					Exception spException = value.getException();
					logger.error("Error applying SP " + spName, spException);
					success = false;
				}
			}
			logger.debug("Completed applying SP values");
			if (!success) {
				throw new Exception("Unable to apply SP codes. Device may not be supported.");
			}
		}
		
		/**
		 * Merges onto the device's current settings, so keys absent from the new map keep their
		 * current values, and keys present override them.
		 */
		private void applyAdminAuthSettings(DeviceContext device, Hashtable<String, Object> cmdProps) throws Exception {
			
			Configurator configurator = device.getConfigurator(true, true);
			AdminAuthSettings adminAuthSettings = configurator.getAdminAuthSettings();
			Hashtable<String,String> currentSettings = adminAuthSettings.current();
			Hashtable<String,String> newSettings = (Hashtable<String,String>)cmdProps.get(KEY_ADMIN_AUTH_CONFIG_VALUE_MAP);
			currentSettings.putAll(newSettings);
			logger.debug("Applying admin auth settings");
			adminAuthSettings.apply(currentSettings);
		}
		
		private void setHeapSize(RicohJavaDevice device, int percentOfMax) throws RxopException {

			logger.debug("Attempting to set heap size to {}% of maximum for device {}", percentOfMax, device.getIP());
			String heapSizeMax = device.getHeapSizeMax();
			String currentHeapSize = device.getHeapSizeSet();
			logger.debug("Current heap size = {}, maximum heap size = {}", currentHeapSize,
					heapSizeMax);
			// Example: max "1000" at 75 gives 1000 * 0.75 = 750. A max of "999" gives 749.25,
			// truncated to 749. A non-numeric string makes parseInt throw, and run reports that as
			// a failure.
			int newHeapSize = (int) (Integer.parseInt(heapSizeMax) * (percentOfMax / 100F));
			if (newHeapSize != Integer.parseInt(currentHeapSize)) {
				logger.debug("Updating heap heap size to {}", newHeapSize);
				// Passes the current stack size back unchanged, so only the heap value changes.
				device.updateMemorySettings(Integer.toString(newHeapSize), device.getStackSizeSet());
				logger.debug("Finished setting heap size");
			} else {

				logger.debug("Heap size is already set to {}", newHeapSize);
			}
		}
	}
}
