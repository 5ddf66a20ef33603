package com.dorverix.security;

/**
 * What a lock protects; sent to the lock screens as the extra "extra_security_type".
 */
public enum LockType {
    UNKNOWN, APP_LOCK, PRIVATE_BOX
}
