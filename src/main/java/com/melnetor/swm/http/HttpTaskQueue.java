/*
 * Runs HttpTasks on five worker loops, each with its own FIFO list, and keeps a separate pending
 * list for tasks to run later. addTask checks connectivity, picks the worker with the fewest
 * queued tasks and appends the task there. The worker executes the task through NTHttpClient,
 * marks it failed on a false result or an exception, removes it and posts it to HttpTaskObserver.
 * Tasks rejected for lack of network are reported through the same observer path without being
 * executed. executeTempTasks drains the pending list back through addTask.
 */
package com.melnetor.swm.http;

import android.os.Handler;
import android.os.Looper;

import com.melnetor.swm.common.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Http任务队列。上层类负责组装任务，然后通过addTask()传入队列中等待执行。
 */
public class HttpTaskQueue implements Runnable {
    private static final int QUEUE_NUM = 5;
    /**
     * Built when the class is first loaded, which also starts the worker loops at that moment.
     */
    private static final HttpTaskQueue htq = new HttpTaskQueue();

    private LinkedList<HttpTask> taskList = new LinkedList<HttpTask>();
    /**
     * Pending tasks; every access synchronizes on the list itself.
     */
    private ArrayList<HttpTask> tempList = new ArrayList<HttpTask>();
    private Handler handler;

    /**
     * taskRunnables队列，每增加一个，就会多分配一个线程，需要修改时只需要改QUEUE_NUM即可
     */
    private ArrayList<TaskRunnable> taskRunnables = new ArrayList<TaskRunnable>();

    /*通信队列初始化*/
    private HttpTaskQueue() {
        handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < QUEUE_NUM; ++i) {
            TaskRunnable taskRunnable = new TaskRunnable();
            // Each worker's run loop never returns, so every worker holds one executor thread for
            // as long as the process lives.
            CommonUtils.es.execute(taskRunnable);
            taskRunnables.add(taskRunnable);
        }
    }

    public static HttpTaskQueue getInstance() {
        return htq;
    }

    /**
     * 阻塞队列，从任务列表中取出第一个任务并执行，完成后通知上层类。
     */
    @Override
    public void run() {
        HttpTask task = null;
        while (true) {
            task = null;
            synchronized (taskList) {
                if (taskList.isEmpty()) {
                    try {
                        taskList.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    task = taskList.removeFirst();
                }
            }

            if (task == null) continue;

            try {
                boolean isOk = new NTHttpClient().execute(task);

                if (!isOk) {
                    throw new Exception("failed");
                }
            } catch (Exception e) {
                task.setResultCode(HttpTask.ResultCode.ERROR);
                task.setErrorMsg("数据处理异常");
                e.printStackTrace();
            } finally {
                HttpTaskObserver.notifyUI(task);
            }
        }
    }

    /**
     * 添加网络任务到任务最少的队列中，队列方法为FIFO。添加后会唤醒该队列的线程。
     *
     * @param task 待发送的HTTP任务。
     */
    public void addTask(HttpTask task) {
        if (task == null) return;

        // Without network the task is failed with NO_NET and reported at once; it is neither
        // queued nor pended.
        if (CommonUtils.hasNet()) {
            // Holding this lock makes choosing a worker and appending to it one step relative to
            // other addTask calls.
            synchronized (taskRunnables) {
                TaskRunnable tr = getFreeQueue();
                if (tr == null) {
                    task.setResultCode(HttpTask.ResultCode.ERROR);
                    task.setErrorMsg("当前请求数过多，请稍后重试。");
                    HttpTaskObserver.notifyUI(task);
                } else {
                    tr.addTask(task);
                }
            }

        } else {
            task.setResultCode(HttpTask.ResultCode.NO_NET);
            task.setErrorMsg("当前网络不可用，请检查您的网络设置。");
            HttpTaskObserver.notifyUI(task);
        }
    }

    /**
     * Linear scan that keeps the first worker with the strictly smallest list, so ties go to the
     * earliest worker. Example: list sizes 2, 0, 1, 0, 3 pick the second worker.
     */
    private TaskRunnable getFreeQueue() {
        TaskRunnable free = null;
        TaskRunnable temp;
        for (int i = 0; i < taskRunnables.size(); ++i) {
            temp = taskRunnables.get(i);
            if (free == null) {
                free = temp;
            } else if (temp.getTaskSize() < free.getTaskSize()) {
                free = temp;
            }
        }

        return free;
    }

    private class TaskRunnable implements Runnable {
        private LinkedList<HttpTask> taskList = new LinkedList<HttpTask>();

        @Override
        public void run() {
            HttpTask task = null;
            while (true) {
                task = null;

                synchronized (taskList) {
                    if (taskList.isEmpty()) {
                        try {
                            // Any wakeup just repeats the loop, which checks for emptiness again
                            // before taking a task.
                            taskList.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The task is peeked, not removed, so while it runs it still counts in
                        // getTaskSize and the balancer sees this worker as busier.
                        task = taskList.getFirst();
                    }
                }

                if (task == null) {
                    continue;
                }

                try {
                    boolean isOk = new NTHttpClient().execute(task);

                    if (!isOk) {
                        throw new Exception("failed");
                    }
                } catch (Exception e) {
                    // An exception, including the one thrown for a false result, replaces whatever
                    // code the task had set with ERROR.
                    task.setResultCode(HttpTask.ResultCode.ERROR);
                    task.setErrorMsg("数据处理异常");
                } finally {
                    // Removal sits in finally under the list lock, so the head is dropped whether
                    // the request succeeded or threw, and this happens before observers hear about
                    // it.
                    synchronized (taskList) {
                        taskList.removeFirst();
                    }
                    HttpTaskObserver.notifyUI(task);
                }
            }
        }

        public void addTask(HttpTask task) {
            synchronized (taskList) {
                taskList.add(task);
                // Wakes this worker's loop if it is waiting on the empty list.
                taskList.notifyAll();
            }
        }

        protected int getTaskSize() {
            return taskList.size();
        }
    }

    /**
     * 执行挂起队列中的任务（PushTask除外），任务会从挂起队列中移除。
     */
    public void executeTempTasks() {
        synchronized (tempList) {
            // Walking from the end lets remove(i) run without shifting entries not yet visited, so
            // tasks are resubmitted in reverse of the order they were pended. PushTask instances
            // are taken out and discarded rather than resubmitted.
            for (int i = tempList.size() - 1; i >= 0; --i) {
                HttpTask task = tempList.remove(i);
                if (task instanceof PushTask) continue;

                // Clears a stale result code before the task runs again.
                task.reset();
                addTask(task);
            }
        }
    }

    /**
     * 把任务放入挂起队列中，此队列中的任务不会被立即执行。
     */
    public void addTask2Pend(HttpTask task) {
        synchronized (tempList) {
            tempList.add(task);
        }
    }

    /**
     * 清空挂起队列
     */
    public void clearTempTasks() {
        synchronized (tempList) {
            tempList.clear();
        }
    }
}
