/*
 * Event with no fields; its type alone carries the message.
 */
package com.belnodor.cyrusmobile.events;

public class EventFlushSuccess {
}
