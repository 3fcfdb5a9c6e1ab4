/*
 * Lazily created singleton that caches one manager per TYPE. Every caller asking for the same type
 * shares one instance and its listener list. getManager returns AbstractManager, so callers cast
 * it to the subclass to reach its request methods.
 */
package com.rendalio.ppk20.control;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ManagerFactory {

    private static ManagerFactory factory;

    /**
     * One entry per TYPE that has been requested. It is filled by getManager and emptied by
     * release.
     */
    private Map<TYPE, AbstractManager> managerMap = new HashMap<TYPE, AbstractManager>();

    /**
     * Created on the first call and reused after that.
     */
    public static ManagerFactory getInstance() {
        if (factory == null) {
            factory = new ManagerFactory();
        }
        return factory;
    }

    private ManagerFactory() {
        // 禁止new ManagerFactory和私有构造方法,单例模式
    }

    /**
     * For example, the first getManager(TYPE_COLLECT) creates and stores a CollectManager, and
     * later calls return that same object. A null type finds nothing, creates nothing, stores
     * nothing and returns null.
     */
    public AbstractManager getManager(TYPE type) {
        AbstractManager manager = findManager(type);
        if (manager == null) {
            manager = createManager(type);
            if (manager != null) {
                managerMap.put(type, manager);
            }
        }
        return manager;
    }

    private AbstractManager findManager(TYPE type) {
        return managerMap.get(type);
    }

    /**
     * Each of the four enum constants maps to one manager class.
     */
    private AbstractManager createManager(TYPE type) {
        AbstractManager manager = null;
        if (type == TYPE.TYPE_HOME) {
            manager = new HomeManager();
        } else if (type == TYPE.TYPE_PERSON) {
            manager = new PersonManager();
        }else if (type == TYPE.TYPE_COLLECT) {
            manager = new CollectManager();
        }else if (type == TYPE.TYPE_MESSAGE) {
            manager = new MessageManager();
        }
        return manager;
    }

    /**
     * Clears each manager's listeners and then the cache, so the next getManager builds new
     * managers with no listeners.
     */
    public void release() {
        Iterator<TYPE> iterator = managerMap.keySet().iterator();
        while (iterator.hasNext()) {
            TYPE type = iterator.next();
            AbstractManager manager = managerMap.get(type);
            if (manager != null) {
                manager.release();
            }
        }
        managerMap.clear();
    }

    public enum TYPE {
        TYPE_HOME,
        TYPE_PERSON,
        TYPE_MESSAGE,
        TYPE_COLLECT
    }
}
