/*
 * Marker interface: a runnable task the reoptimizer can execute.
 */
package roses.manager.reoptimizer.dynamicTasks;

public interface DynamicTask extends Runnable {

}
