/*
 * Declares the same operations as java.util.Queue, on top of Collection.
 */
package com.smart.campus2.http.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {
    boolean add(final E object);

    E element();

    boolean offer(final E object);

    E peek();

    E poll();

    E remove();
}
