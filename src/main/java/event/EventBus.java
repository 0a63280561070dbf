/*
 * Dispatches MusicEvent objects to listeners registered under a positive integer id. publish
 * starts a background thread that polls for a listener of that id. It then posts the event to a
 * Handler on the main looper, whose handleMessage calls each listener registered for the id at
 * that moment. The listener map is shared state, guarded by lock in add, remove and dispatch. The
 * single instance is reached through getInstance.
 */
package event;

import app.log.AppLog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static EventBus instance;
    /**
     * The only message code used; handleMessage ignores any other what value.
     */
    private final int defaultCode = 0;
    private final Object lock = new Object();
    /**
     * Each id maps to a non-empty list, because removeListener drops the entry once its last
     * listener is gone.
     */
    private Map<Integer, List<MusicPlayerListener>> listeners = new HashMap<>();
    private Handler handler;

    private EventBus() {
        // Bound to the main looper, so onEvent runs on the main thread whichever thread called
        // publish.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == defaultCode) {
                    MusicEvent event = MusicEvent.class.cast(msg.obj);
                    int id = event.getId();
                    List<MusicPlayerListener> current;
                    synchronized (lock) {
                        // The list is copied under the lock and iterated outside it, so a listener
                        // may add or remove listeners during onEvent without disturbing this loop.
                        // An id with no entry delivers nothing.
                        current = listeners.containsKey(id)
                                ? new ArrayList<MusicPlayerListener>(listeners.get(id)) : null;
                    }
                    if (current != null) {
                        for (MusicPlayerListener l : current) {
                            l.onEvent(event);
                        }
                    }
                }
            }
        };
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }


    /**
     * Each call gets a fresh thread, so publish returns at once. Events published in quick
     * succession can arrive in any order, since each thread waits and posts on its own.
     */
    private void publishAsync(final int id, final Object body) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                AppLog.debug("myIMsgListener", "publish  run");
                // wait up to 3 s for a listener of this id, else drop the event
                for (int tries = 0; true; tries++) {
                    if (!listeners.containsKey(id)) {
                        if (tries == 10) {
                            return;
                        }
                        try {
                            AppLog.debug("myIMsgListener", "publish  run wait");
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed, and the loop carries on with the next
                            // try.
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                AppLog.debug("myIMsgListener", "publish  run success");
                // The event is built only after a listener exists. If that listener is removed
                // before the message is handled, handleMessage finds no entry and drops the event.
                Message msg = new Message();
                MusicEvent event = new MusicEvent(id, body);
                msg.what = defaultCode;
                msg.obj = event;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Ids of zero or below are ignored. The return value is false on every path, whether or not
     * the event is queued.
     */
    public boolean publish(int id, Object body) {
        if (id > 0) {
            synchronized (lock) {
                AppLog.debug("myIMsgListener", "publish start");
                publishAsync(id, body);
            }
        }
        return false;
    }

    /**
     * The id must be positive and the listener non-null, else the result is false; a null id
     * throws NullPointerException on unboxing. Adding the same listener twice for an id changes
     * nothing and still returns true.
     */
    public boolean addListener(Integer id, MusicPlayerListener listener) {
        if (id > 0 && listener != null) {
            synchronized (lock) {
                List<MusicPlayerListener> vListeners = null;
                if (listeners.containsKey(id)) {
                    vListeners = listeners.get(id);
                    if (vListeners.contains(listener)) {
                        return true;
                    }
                } else {
                    vListeners = new ArrayList<MusicPlayerListener>();
                }
                vListeners.add(listener);
                listeners.put(id, vListeners);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true whenever the id had an entry, even if this listener was not in it. For example,
     * removing an unknown listener from id 5, which still has other listeners, returns true.
     */
    public boolean removeListener(int id, MusicPlayerListener listener) {
        if (id > 0) {
            synchronized (lock) {
                if (listeners.containsKey(id)) {
                    listeners.get(id).remove(listener);
                    if (listeners.get(id).size() == 0) {
                        listeners.remove(id);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
