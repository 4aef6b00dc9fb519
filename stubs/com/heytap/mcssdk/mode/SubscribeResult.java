// Stand-in for the OPPO/HeyTap MCS push SDK: one alias/account/tag entry of a subscribe result (type only).
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
