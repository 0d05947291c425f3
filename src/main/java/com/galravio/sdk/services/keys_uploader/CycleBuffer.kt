package com.galravio.sdk.services.keys_uploader

import com.galravio.sdk.Logger

/**
 * Fixed-size FIFO ring of pairs; capacity must be positive, as every index is taken modulo it.
 */
internal class CycleBuffer(private val capacity: Int) {
    private val log = Logger("CycleBuffer")
    private val buffer = arrayOfNulls<Pair<String, String>>(capacity) // Массив ячеек
    private var start = 0 // Указатель начала
    private var count = 0 // Количество элементов

    @Synchronized
    fun push(item: Pair<String, String>) : Pair<String, String>? {
        var removedItem: Pair<String, String>? = null
        val end = (start + count) % capacity // Куда добавлять элемент

        // Если буфер заполнен, удаляем самый старый элемент
        if (count == capacity) {
            // When full, end equals start, so the slot being overwritten holds the oldest item; it
            // is returned to the caller.
            removedItem = buffer[end]
            start++
            start %= capacity
        } else {
            count++
        }

        // Добавляем новый элемент
        buffer[end] = item
        return removedItem
    }

    @Synchronized
    fun pop(): Pair<String, String>? {
        if (count < 1) return null // Если буфер пуст, возвращаем null

        // Извлекаем элемент
        val item = buffer[start]
        buffer[start] = null // Освобождаем слот
        start = (start + 1) % capacity
        count--

        return item
    }
}
