// Stand-in for the SDK's EventBus event: the install referrer arrived.
package com.fw.basemodules.event;

public class ReferrerEvent {
}
