package com.minetix.server.model;

/**
 * A local user; isSuper 1 marks the administrator.
 */
public class User {
    public String name;
    public String password;
    public int isSuper;
}
