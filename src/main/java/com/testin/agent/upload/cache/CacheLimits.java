/*
 * Holds one mutable size threshold; the default 32 * 1024 is 32768 bytes.
 */
package com.testin.agent.upload.cache;

public class CacheLimits {
    /** Lastsave 达到这个大小（字节）就排队上传 */
    public static long maxFileSize = 32 * 1024;
}
