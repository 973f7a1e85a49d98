package com.selnotra.godargo.ui.event;

/**
 * EventBus event; "modify_user_info" asks the profile to reload.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
