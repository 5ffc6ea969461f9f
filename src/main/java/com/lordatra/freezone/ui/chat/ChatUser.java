/*
 * Holds one chat participant's display name, precomputed initials, id and whether that participant
 * is the local user; the values are set once through the constructor and nothing here changes
 * them.
 */
package com.lordatra.freezone.ui.chat;

public final class ChatUser {
    private String name;
    private String initials;
    private boolean self;
    private  String id;

    public ChatUser(){

    }

    public ChatUser(String initials, String name, String id, boolean self) {
        this.initials = initials;
        this.name = name;
        this.id = id;
        this.self = self;
    }

    public String getName() {
        return this.name;
    }

    public String getInitials() {
        return this.initials;
    }

    public boolean isSelf() {
        return this.self;
    }

    public String getId() {
        return id;
    }
}
