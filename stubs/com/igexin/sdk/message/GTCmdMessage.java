// Stand-in for the Getui push SDK: the result of a push command (type only).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
