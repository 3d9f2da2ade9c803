/*
 * Base for subclasses that hold one object only through a weak reference.
 */
package com.garrotor.advert.vast;

import java.lang.ref.WeakReference;

public abstract class WeakHolder<T> {

	protected WeakReference<T> reference;

	public WeakHolder(T obj) {
		reference = new WeakReference<>(obj);
	}
}
