/*
 * Event with no fields; the aggregator's onFlushCache subscribes to it.
 */
package com.belnodor.cyrusmobile.events;

public class EventFlushCache {
}
