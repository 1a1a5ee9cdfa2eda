/*
 * Keeps one shared instance that finds User records by id and hands each one to every registered
 * UserObserver. A lookup tries the in-memory userCache first, then the database on a new thread,
 * and for a database miss queues a GetUserInfoTask whose result comes back through update.
 * Database hits are posted to the main looper, where NotifyRunnable caches and announces them.
 * taskCache holds ids whose lookup is in progress, and each finishing path removes the id.
 * getInstance registers the container for HTTP results and release drops that registration once
 * the last observer is removed.
 */
package com.melnetor.swm.common;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpObserver;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

public class UserDataContainer implements HttpObserver {

    public interface UserObserver {
        void getFinish(User user);
    }

    private static UserDataContainer container = new UserDataContainer();

    private SparseArray<User> userCache;

    private SparseIntArray taskCache;

    /**
     * Duplicates are skipped on add; every observer is told about every user found, whatever id it
     * asked for.
     */
    private ArrayList<UserObserver> observers;

    private UserDAOImpl userDAO;

    private Handler handler;

    private UserDataContainer() {
        userCache = new SparseArray<>();
        taskCache = new SparseIntArray();
        userDAO = DAOFactory.getInstance().getUserDAO();
        observers = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Registers the container with HttpTaskObserver on every call, not just the first, which also
     * re-registers it after release had removed it.
     */
    public static UserDataContainer getInstance() {
        HttpTaskObserver.add(container);
        return container;
    }


    public void addUserObserver(UserObserver observer) {
        if (observer == null) {
            return;
        }

        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public synchronized void delUser(int userId) {
        userCache.delete(userId);
    }

    public void getUser(int userId) {
        // taskCache marks lookups in progress; repeat requests for the same id are dropped until
        // the lookup ends, found or failed, and clears that id.
        if (taskCache.indexOfKey(userId) == -1) {
            taskCache.put(userId, userId);

            User user = userCache.get(userId);
            if (user == null) {
                getUserFromDb(userId);
            } else {
                notifyObservers(user);
            }
        }
    }

    private void getUserFromDb(final int userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = userDAO.getUser(userId);
                if (user == null) {
                    // Not found locally: a placeholder User holding only the id is passed to
                    // GetUserInfoTask, and the fetched result arrives later in update.
                    user = new User();
                    user.userId = userId;
                    HttpTaskQueue.getInstance().addTask(new GetUserInfoTask(user));
                } else {
                    NotifyRunnable r = new NotifyRunnable();
                    r.user = user;
                    handler.post(r);
                }
            }
        }).start();
    }

    @Override
    public void update(HttpTask task) {
        if (task instanceof GetUserInfoTask && task.getResultCode() == HttpTask.ResultCode.OK) {
            GetUserInfoTask t = (GetUserInfoTask) task;
            userCache.put(t.user.userId, t.user);

            notifyObservers(t.user);
        } else if (task instanceof GetUserInfoTask) {
            taskCache.delete(((GetUserInfoTask) task).user.userId);
        }
    }

    private void notifyObservers(User user) {
        if (user != null) {
            // The in-progress mark is cleared before the callbacks, so an observer may call
            // getUser for the same id again from within getFinish.
            taskCache.delete(user.userId);

            for (UserObserver observer : observers) {
                observer.getFinish(user);
            }
        }
    }

    public void release(UserObserver observer) {
        boolean empty;
        synchronized (this) {
            if (observers.contains(observer)) {
                observers.remove(observer);
            }
            empty = observers.isEmpty();
        }

        // Unregisters the whole container once no observers remain, so later HTTP results are not
        // received until getInstance() is called again.
        if (empty) {
            HttpTaskObserver.remove(this);
        }
    }

    private class NotifyRunnable implements Runnable {

        public User user;

        @Override
        public void run() {
            // Runs on the main looper; caching the database result lets the next getUser for this
            // id skip the database.
            userCache.put(user.userId, user);
            notifyObservers(user);
        }
    }
}
