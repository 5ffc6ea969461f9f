package com.lordatra.smi.http;

/**
 * Which server address a JSON post goes to: the default endpoint, the primary or secondary
 * address, the fallback, or the address the config sync made active.
 */
public enum RequestConfig {
    DEFAULT,
    PRIMARY,
    SECONDARY,
    FALLBACK,
    ACTIVE
}
