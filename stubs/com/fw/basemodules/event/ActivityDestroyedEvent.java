// Stand-in for the SDK's EventBus event: the app's activity was destroyed.
package com.fw.basemodules.event;

public class ActivityDestroyedEvent {
}
