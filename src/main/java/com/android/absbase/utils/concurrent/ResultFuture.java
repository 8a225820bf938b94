/*
 * Empty generic interface; TaskExecutor.submit hands back the queued job through it.
 */
package com.android.absbase.utils.concurrent;

public interface ResultFuture<T> {
}
