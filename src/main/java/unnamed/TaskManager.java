/*
 * Runs work on one of two fixed thread pools and keeps a stack of pending request types for each
 * pool. The boolean requirePriority picks both the pool and the stack in every method. Executing a
 * runnable does not touch the stacks; they change only through addTask and removeTask, so callers
 * pair those around the work themselves.
 */
package unnamed;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

	private ExecutorService normalExecutor;
	private ExecutorService priorityExecutor;

	private Stack<RequestType> normalTasks;
	private Stack<RequestType> priorityTasks;

	private static TaskManager instance;

	private TaskManager() {
		// Five threads serve normal requests and ten serve priority ones.
		normalExecutor = Executors.newFixedThreadPool(5);
		priorityExecutor = Executors.newFixedThreadPool(10);
		normalTasks = new Stack<RequestType>();
		priorityTasks = new Stack<RequestType>();
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public ExecutorService getExecutor(boolean requirePriority) {
		ExecutorService executor = null;
		if (requirePriority) {
			executor = priorityExecutor;
		} else {
			executor = normalExecutor;
		}
		return executor;
	}

	public void execute(Runnable runnable, boolean requirePriority) {
		getExecutor(requirePriority).execute(runnable);
	}

	public boolean addTask(RequestType requestType, boolean requirePriority) {
		return getTasks(requirePriority).add(requestType);
	}

	public Stack<RequestType> getTasks(boolean requirePriority) {
		Stack<RequestType> tasks = null;
		if (requirePriority) {
			tasks = priorityTasks;
		} else {
			tasks = normalTasks;
		}
		return tasks;
	}

	public void removeTask(RequestType requestType, boolean requirePriority) {
		// Removes only the first matching entry, so one call undoes one addTask of that type.
		getTasks(requirePriority).remove(requestType);
	}

	// 优先队列中同类型请求最多 5 个，普通队列中同类型请求只允许一个
	public boolean canAddTask(RequestType requestType, boolean requirePriority) {
		boolean result = false;

		if (requirePriority) {
			int count = 0;
			for (RequestType rq : priorityTasks) {
				if (rq == requestType) {
					count++;
					// Reaching five matches refuses the add: with four pending the loop finishes
					// and returns true, and adding makes five; the next check counts five and
					// returns false.
					if (count >= 5) {
						return result;
					}
				}
			}

			result = true;
		} else {
			result = !normalTasks.contains(requestType);
		}

		return result;
	}
}
