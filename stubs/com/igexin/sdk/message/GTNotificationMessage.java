// Stand-in for the Getui push SDK: a shown/clicked notification (type only).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
