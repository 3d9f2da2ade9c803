/*
 * Forwards every DataBuilder call to a wrapped delegate and returns itself, so subclasses can
 * chain their own typed setters with flush, commit, apply, clear and remove. Subclasses add named
 * setters that call the put overloads here with a key and an encrypt flag.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public abstract class BaseEditor implements DataBuilder
{
	// All storage work is done by this delegate, and the editor holds no data of its own.
	private final DataBuilder delegate;

	@SuppressWarnings({"WeakerAccess, UnusedDeclaration"})
    BaseEditor(@NonNull DataBuilder delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public DataBuilder flush()
	{
		delegate.flush();
		return this;
	}

	@Override
	public DataBuilder commit()
	{
		delegate.commit();
		return this;
	}

	@Override
	public DataBuilder apply()
	{
		delegate.apply();
		return this;
	}

	@Override
	public DataBuilder clear()
	{
		// This is the only method here that makes two delegate calls: clear is followed at once by
		// flush.
		delegate.clear().flush();
		return this;
	}

	@Override
	public DataBuilder remove(String key)
	{
		delegate.remove(key);
		return this;
	}

	@Override
	public DataBuilder put(String key, String value, boolean encrypt)
	{
		delegate.put(key, value, encrypt);
		return this;
	}

	@Override
	public DataBuilder put(String key, int value, boolean encrypt)
	{
		delegate.put(key, value, encrypt);
		return this;
	}

	@Override
	public DataBuilder put(String key, long value, boolean encrypt)
	{
		delegate.put(key, value, encrypt);
		return this;
	}

	@Override
	public DataBuilder put(String key, float value, boolean encrypt)
	{
		delegate.put(key, value, encrypt);
		return this;
	}

	@Override
	public DataBuilder put(String key, boolean value, boolean encrypt)
	{
		delegate.put(key, value, encrypt);
		return this;
	}
}
