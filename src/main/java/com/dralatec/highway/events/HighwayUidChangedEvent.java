package com.dralatec.highway.events;

/**
 * Posted by DralatecHighway whenever it sets the uid.
 */
public class HighwayUidChangedEvent {
}
