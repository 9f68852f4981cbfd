package com.dorrarix.sdk.utils;

/**
 * Monitor for creating singletons.
 */
public class SingletonLock {
}
