// Stand-in for the Xiaomi push SDK's MiPushMessage (not served by any registry): a pushed message. There is
// no push service here, so none arrives; the type is what the app's receiver names.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
