/*
 * Contract for producing a trace id string.
 */
package com.zeus.analytics.impl.core.traceid;

public interface ITraceIdGenerator {
    String generate();
}
