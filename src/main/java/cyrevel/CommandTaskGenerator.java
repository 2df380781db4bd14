package cyrevel;

import java.util.concurrent.CountDownLatch;

/**
 * Makes the task that runs a command on one device. Each task counts the latch down when it ends,
 * and doAfterFinished is called once every device is done.
 */
public interface CommandTaskGenerator {

	Runnable create(DeviceContext device, ClientView view, CountDownLatch latch);

	void doAfterFinished();
}
