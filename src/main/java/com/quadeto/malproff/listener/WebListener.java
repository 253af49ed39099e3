package com.quadeto.malproff.listener;

/**
 * Single callback delivering a result: a response String, a Boolean or another object.
 */
public interface WebListener {
	void getObject(Object obj);
}
