/*
 * A callback interface whose one method, tonotify, takes and returns nothing.
 */
package com.melrivik.fireplayer;

public interface NotifyComplete {
    public void tonotify();
}
