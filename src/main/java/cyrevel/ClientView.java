/*
 * Shows a window where the user picks a command tab, types device addresses and presses Run, which
 * starts one task per address on a thread pool. Each run builds a fresh list of DeviceContext
 * objects and swaps it into the volatile field that the status table reads. Worker threads change
 * the table and the message area only through the Swing event queue, by way of status listeners
 * and display. A watcher task waits on a latch shared with every device task, then calls the
 * generator's doAfterFinished and enables Run again.
 */
package cyrevel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import cyrevel.configuration.SPCommandTab;

/**
 * The client window: the command tabs, the device addresses, Run, each device's status and the
 * messages of the run.
 */
public class ClientView extends JFrame {

	private static final long serialVersionUID = 1L;

	final JTabbedPane tabs = new JTabbedPane();
	final JTextField addressTxtFld = new JTextField(40);
	final JButton runBttn = new JButton("Run");
	final JTextArea messageTxtArea = new JTextArea(10, 50);
	/**
	 * A cached pool starts a thread for each task with no idle thread, so all devices and the
	 * watcher run at the same time with no upper bound.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Each run replaces this list and never changes it afterwards. The volatile field lets the
	 * table model on the Swing thread see the new list.
	 */
	private volatile List<DeviceContext> devices = new ArrayList<DeviceContext>();

	/**
	 * Rows come from the devices list at each call, so the table shows the last run that got past
	 * the generator check.
	 */
	final AbstractTableModel statusModel = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return devices.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Device" : "Status";
		}

		@Override
		public Object getValueAt(int row, int column) {
			DeviceContext device = devices.get(row);
			return column == 0 ? device.getIp() : device.getStatus();
		}
	};

	public ClientView() {
		super("Client");
		CommandTab tab = new SPCommandTab();
		tabs.addTab(tab.getName(), tab);

		JPanel devicePnl = new JPanel();
		devicePnl.add(new JLabel("Device addresses:"));
		devicePnl.add(addressTxtFld);
		devicePnl.add(runBttn);
		// The listener runs on the Swing thread, so run() builds its list and disables the button
		// there.
		runBttn.addActionListener(e -> run());

		messageTxtArea.setEditable(false);
		messageTxtArea.setLineWrap(true);
		JPanel resultPnl = new JPanel(new GridLayout(1, 2));
		JScrollPane statusScrllPn = new JScrollPane(new JTable(statusModel));
		statusScrllPn.setPreferredSize(new Dimension(300, 180));
		resultPnl.add(statusScrllPn);
		resultPnl.add(new JScrollPane(messageTxtArea));

		add(devicePnl, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
		add(resultPnl, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
	}

	/**
	 * Runs the selected tab's command on every address typed, each device on its own thread.
	 */
	private void run() {
		final CommandTaskGenerator generator;
		try {
			// A tab reports bad input by throwing IllegalArgumentException. The message is shown
			// and the current devices and table stay untouched.
			generator = ((CommandTab) tabs.getSelectedComponent()).getCommandTaskGenerator();
		} catch (IllegalArgumentException e) {
			display("ERROR: " + e.getMessage());
			return;
		}
		List<DeviceContext> runDevices = new ArrayList<DeviceContext>();
		// Any run of spaces, commas or semicolons separates addresses. A leading separator, as in
		// " ,a", gives ["", "a"], and the empty entry is skipped.
		for (String ip : addressTxtFld.getText().split("[\\s,;]+")) {
			if (!ip.isEmpty()) {
				runDevices.add(new DeviceContext(ip, statusModel::fireTableDataChanged));
			}
		}
		devices = runDevices;
		statusModel.fireTableDataChanged();
		runBttn.setEnabled(false);

		// With no addresses the count is 0, so await returns at once; doAfterFinished still runs
		// and Run is enabled again.
		final CountDownLatch latch = new CountDownLatch(runDevices.size());
		for (DeviceContext device : runDevices) {
			// Each generated task must count the latch down once when it ends, or the watcher
			// never finishes and Run stays disabled.
			device.setCmdOp(new FutureTask<Void>(generator.create(device, this, latch), null));
			executor.execute(device.getCmdOp());
		}
		// The watcher waits on a pool thread so that waiting never blocks the Swing thread.
		executor.execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the finishing steps still run.
				Thread.currentThread().interrupt();
			}
			generator.doAfterFinished();
			SwingUtilities.invokeLater(() -> runBttn.setEnabled(true));
		});
	}

	public void display(DeviceContext device, String message) {
		display(device.getIp() + ": " + message);
	}

	public void displayError(DeviceContext device, String message) {
		display(device.getIp() + ": ERROR: " + message);
	}

	/**
	 * May be called from any thread; messages are appended in the order they were queued.
	 */
	public void display(String message) {
		SwingUtilities.invokeLater(() -> messageTxtArea.append(message + "\n"));
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new ClientView().setVisible(true));
	}
}
