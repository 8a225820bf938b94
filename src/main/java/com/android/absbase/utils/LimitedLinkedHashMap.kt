/*
 * A LinkedHashMap that evicts its eldest entry once it grows past a maximum size, unless limiting
 * is switched off. LinkedHashMap calls removeEldestEntry after each insertion, so the cap is
 * enforced one entry per put.
 */
package com.android.absbase.utils

import java.util.LinkedHashMap

open class LimitedLinkedHashMap<K, V> : LinkedHashMap<K, V> {

    private var maxSize: Int = 0
    private var limited = true

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = super.entries
    override val keys: MutableSet<K>
        get() = super.keys
    override val values: MutableCollection<V>
        get() = super.values
    override val size: Int
        get() = super.size

    constructor(maxSize: Int) : super() {
        this.maxSize = maxSize
    }

    @Suppress("unused")
    constructor(maxSize: Int, initialCapacity: Int) : super(initialCapacity) {
        this.maxSize = maxSize
    }

    @Suppress("unused")
    constructor(maxSize: Int, initialCapacity: Int, loadFactor: Float, accessOrder: Boolean)
            : super(initialCapacity, loadFactor, accessOrder) {
        this.maxSize = maxSize
    }

    /**
     * This constructor also uses maxSize as the initial capacity.
     */
    @Suppress("unused")
    constructor(maxSize: Int, loadFactor: Float, accessOrder: Boolean)
            : super(maxSize, loadFactor, accessOrder) {
        this.maxSize = maxSize
    }

    fun setMaxSize(maxSize: Int) {
        this.maxSize = maxSize
    }

    fun setLinited(limited: Boolean) {
        this.limited = limited
    }

    @Suppress("unused", "FunctionName")
    companion object {
        private const val serialVersionUID = -3936520746230878623L
    }

    /**
     * Example: with maxSize 2 holding a and b, putting c makes the size 3, so a is removed. With
     * accessOrder true, the eldest is the least recently accessed entry. Lowering maxSize later
     * trims only one entry per subsequent put.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean {
        return if (limited && size > maxSize) true else super.removeEldestEntry(eldest)
    }
}
