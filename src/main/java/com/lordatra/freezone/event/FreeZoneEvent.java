/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.lordatra.freezone.event;

public class FreeZoneEvent {
}
