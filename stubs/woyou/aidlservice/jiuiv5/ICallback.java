/*
 * Stand-in for the Sunmi printer service's AIDL callback, not the real thing. The app passes null.
 */
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;

public interface ICallback extends IInterface {
}
