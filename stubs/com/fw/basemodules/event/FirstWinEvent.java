// Stand-in for the SDK's EventBus event: the player's first win.
package com.fw.basemodules.event;

public class FirstWinEvent {
}
