package cyrevel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxsp.SPManager;

/**
 * One device in a run: its address, the status the window shows for it and the command operation
 * running on it.
 */
public class DeviceContext {

	private final String ip;
	private final Runnable statusListener;
	private volatile String status = "";
	private FutureTask<Void> cmdOp;

	/**
	 * The status listener is run on the Swing thread after each status change.
	 */
	public DeviceContext(String ip, Runnable statusListener) {
		this.ip = ip;
		this.statusListener = statusListener;
	}

	public String getIp() {
		return ip;
	}

	public void setStatusInit() {
		setStatus("init");
	}

	public void setStatusExecuting() {
		setStatus("executing");
	}

	public void setStatusError() {
		setStatus("error");
	}

	public void setStatus(String status) {
		this.status = status;
		SwingUtilities.invokeLater(statusListener);
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The command operation running on this device: the task the window started for it.
	 */
	public FutureTask<Void> getCmdOp() {
		return cmdOp;
	}

	public void setCmdOp(FutureTask<Void> cmdOp) {
		this.cmdOp = cmdOp;
	}

	/**
	 * Waits until the window shows the status the given device has reached so far. Not to be
	 * called on the Swing thread.
	 */
	public void waitForStatusProgress(DeviceContext device) throws InterruptedException, InvocationTargetException {
		SwingUtilities.invokeAndWait(device.statusListener);
	}

	public RicohJavaDevice getrDevice() {
		return new RicohJavaDevice(ip);
	}

	public SPManager getSpManager(boolean rxspServlet) throws RxopException {
		return new SPManager(ip, rxspServlet);
	}

	public Configurator getConfigurator(boolean https, boolean rxspServlet) throws RxopException {
		return new Configurator(ip, https, rxspServlet);
	}
}
