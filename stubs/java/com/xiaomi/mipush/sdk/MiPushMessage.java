// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served): there is no MiPush service
// here, so no such message is ever made by it.
package com.xiaomi.mipush.sdk;

/**
 * A MiPush message; the app reads none of its content.
 */
public class MiPushMessage {
}
