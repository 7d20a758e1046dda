/*
 * Creates one shared instance lazily with double-checked locking. The factory is dropped after its
 * first use, so arguments passed to later calls are ignored.
 */
package com.rallevo.callyzerpro.service

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        if (instance != null)

            return instance!!

        synchronized(this) {
            if (instance == null) {
                instance = creator!!(arg)
                creator = null
            }
            return instance!!
        }
    }
}
