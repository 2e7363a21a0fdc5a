// Stands in for Getui's GTNotificationMessage (com.igexin.sdk.message): a notification message, never produced here.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
