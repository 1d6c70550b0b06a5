/*
 * Declares an empty final class in the local push package with no fields or methods.
 */
package com.prinodor.got.localpush;

public final class GameLocalNotificationBridge$$ExternalSyntheticApiModelOutline0 {
}
