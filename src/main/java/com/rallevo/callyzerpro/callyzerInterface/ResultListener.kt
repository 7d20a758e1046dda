/*
 * Generic callback carrying a result, an exception, or a nullable progress percentage.
 */
package com.rallevo.callyzerpro.callyzerInterface

public interface ResultListener<T> {
    public open fun onSuccess(list: T)
    public open fun onError(e: Exception)
    public open fun onProgressUpdate(progressPercent: Int?)
}
