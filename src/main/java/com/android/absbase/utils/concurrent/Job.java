/*
 * Empty generic interface; JobTask's callback field has this type.
 */
package com.android.absbase.utils.concurrent;

public interface Job<T> {
}
