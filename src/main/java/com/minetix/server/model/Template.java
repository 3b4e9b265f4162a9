package com.minetix.server.model;

/**
 * A message template; {name} placeholders are filled when composing.
 */
public class Template {
    public long id;
    public String content;
}
