/*
 * Runnable loop that takes tasks from the shared DynamicTaskQueue and runs them one after another
 * on the thread running the loop, until requestStop is called. The flags are volatile so that
 * requests made from other threads reach the loop. An interrupt while sleeping or polling is
 * printed and the loop goes on.
 */
package roses.manager.reoptimizer;

import roses.common.Properties;
import roses.manager.reoptimizer.dynamicTasks.DynamicTask;

public class DynamicTaskExecutor implements Runnable {

    private static DynamicTaskExecutor dynamicTaskExecutor;

    private volatile boolean stopRequested = false;

    private volatile boolean pauseRequested = false;

    private DynamicTaskExecutor() {
    }

    public static DynamicTaskExecutor getInstance() {
        if(dynamicTaskExecutor == null) {
            dynamicTaskExecutor = new DynamicTaskExecutor();
        }
        return dynamicTaskExecutor;
    }

    @Override
    public void run() {
        final DynamicTaskQueue dynamicTaskQueue = DynamicTaskQueue.getInstance();
        final long pauseTime = Properties.getInstance().getDynamicTaskExecutorPauseTime();
        while(!stopRequested) {
            // While paused the loop only sleeps in pauseTime steps and does not check
            // stopRequested, so a stop takes effect after a resume.
            while(pauseRequested) {
                try {
                    Thread.sleep(pauseTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // poll waits up to one second, so an idle loop rechecks its flags about once a
                // second.
                final DynamicTask dynamicTask = dynamicTaskQueue.poll();
                if(dynamicTask != null) {
                    dynamicTask.run();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void requestPause() {
        pauseRequested = true;
    }

    public void requestResume() {
        pauseRequested = false;
    }
}
