// Stand-in for the GeTui push SDK's notification message (no member is read by the app).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
