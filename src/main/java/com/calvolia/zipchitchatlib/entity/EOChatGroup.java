/*
 * Entity holding a chat group's name and its objUrl string.
 */
package com.calvolia.zipchitchatlib.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A chat group.
 */
public class EOChatGroup extends HWEntityObject {

    public String name;
    public String objUrl;
}
