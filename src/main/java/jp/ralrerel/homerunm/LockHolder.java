/*
 * Holds one shared static object for use as a synchronization lock.
 */
package jp.ralrerel.homerunm;

class LockHolder {
    static Object lock = new Object();
}
