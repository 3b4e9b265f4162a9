package com.minetix.server.model;

import java.io.Serializable;

/**
 * A message a user composed for some devices.
 */
public class Message implements Serializable {
    public long id;
    public String username;
    public String devices;
    public String content;
}
