// Stand-in for the cast SDK's key commands (this fork's Command enum: the keys a TV accepts). Not the real SDK.
package com.castsdk.service.capability;

public enum Command {
    NUMBER_0, NUMBER_1, NUMBER_2, NUMBER_3, NUMBER_4, NUMBER_5, NUMBER_6, NUMBER_7, NUMBER_8, NUMBER_9,
    KEY_POWER, VOLUME_UP, VOLUME_DOWN, MUTE, CHANNEL_UP, CHANNEL_DOWN, HOME, MENU, SOURCE, INFO,
    PLAY, PAUSE, REWIND, FAST_FORWARD,
    UP, DOWN, LEFT, RIGHT, ENTER, BACK, EXIT, GUIDE
}
