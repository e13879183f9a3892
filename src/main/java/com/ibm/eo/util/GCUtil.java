/*
 * Releases objects held in lists and maps by calling a no-argument clean method, found by
 * reflection, on each EOMessage element and then emptying the container. The clean overloads pick
 * the container type, pass each element or key to invokeCleanMethod, and return false when there
 * was nothing to clean. Failures inside clean methods or removals are logged through LogInternal
 * instead of thrown, so a cleanup pass always runs to the end. The singleton holds no state; all
 * the work is done in static methods.
 */
package com.ibm.eo.util;

import com.ibm.eo.EOCore;
import com.ibm.eo.model.EOMessage;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides a series of utility methods to remove
 * objects from memory from references held by other classes.
 *
 */
public final class GCUtil {

    private static GCUtil _myInstance;

    /* private constructor */
    private GCUtil() {

    }

    /**
     * Creates a getInstance() for the singleton
     *
     * @return object
     */
    public static synchronized GCUtil getInstance() {
        // Creates the instance on the first call; later calls return the same object.
        if (_myInstance == null) {
            synchronized (GCUtil.class) {
                _myInstance = new GCUtil();
            }
        }
        return _myInstance;
    }

    /**
     * Clean an object. Returns true if the object exists.
     *
     * @param object object to process
     * @param <T>    The type of object
     * @return Boolean, true if object exists and clean
     */
    public static <T> Boolean clean(final Object object) {

        // Returns true for any non-null object, even one that is not an EOMessage and so is left
        // untouched.
        if (object != null) {

            invokeCleanMethod(object);

        } else {
            return false;
        }
        return true;
    }

    /**
     * Cleans a list object, returns true if it is cleaned
     *
     * @param list ArrayList object to cleaned
     * @return Boolean, true if list exists and clean
     */
    public static <T> Boolean clean(final List<T> list) {
        // Null and empty lists both return false, so callers cannot tell the two cases apart.
        if (list != null && list.size() > 0) {

            final Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                invokeCleanMethod(iterator.next());
                try {
                    // A failed removal is logged and the loop continues with the next element.
                    iterator.remove();
                } catch (final Exception asex) {
                    LogInternal.logException(EOCore.getInstance().name(), asex);
                }
            }
            list.clear();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Cleans a map object, returns true if it is cleaned
     *
     * @param map HashMap to be cleaned
     * @return Boolean, true if list exists and clean
     */
    public static <K, V> Boolean clean(final ConcurrentHashMap<K, V> map) {

        // Only the keys are passed to invokeCleanMethod; the values are dropped by clear without
        // being cleaned.
        if (map != null && map.size() > 0) {

            for (final K aKeyGroup : ((AbstractMap<K, V>) map).keySet()) {
                invokeCleanMethod(aKeyGroup);
            }

            map.clear();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clean a map object and returns true if it is cleaned
     *
     * @param map HashMap type
     * @param <K> key
     * @param <V> value
     * @return Boolean, true if it is cleaned
     */
    public static <K, V> Boolean clean(final HashMap<K, V> map) {

        if (map != null && map.size() > 0) {

            // As in the concurrent map overload, the keys are cleaned and the values are only
            // released by clear.
            for (final K obj : map.keySet()) {
                invokeCleanMethod(obj);
            }
            map.clear();
        } else {
            return false;
        }
        return true;

    }

    /**
     * Dynamic method to invoke class clean
     *
     * @param obj object to call invoke clean method
     * @return boolean
     */
    public static Boolean invokeCleanMethod(final Object obj) {

        // Anything that is not an EOMessage is skipped and reported as false.
        if (obj == null || !(obj instanceof EOMessage)) {
            return false;
        }

        final Class objClass = obj.getClass();
        final Class[] cArgs = new Class[]{};
        try {
            // getDeclaredMethod only sees methods declared by the object's own runtime class, so a
            // clean method inherited from a superclass is not found; the resulting
            // NoSuchMethodException is logged.
            final Method cleanMethod = objClass.getDeclaredMethod("clean", cArgs);
            cleanMethod.invoke(obj, (Object[]) null);
        } catch (final Exception ex) {
            LogInternal.logException(EOCore.getInstance().name(), ex);
        }
        // Returns true for every EOMessage, whether or not clean was found and ran.
        return true;
    }

}
