// Stands in for Getui's GTCmdMessage (com.igexin.sdk.message): a command result, never produced here.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
