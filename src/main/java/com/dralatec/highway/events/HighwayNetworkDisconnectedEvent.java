package com.dralatec.highway.events;

/**
 * Posted by the NetworkStateReceiver when the device has lost its network.
 */
public class HighwayNetworkDisconnectedEvent {
}
