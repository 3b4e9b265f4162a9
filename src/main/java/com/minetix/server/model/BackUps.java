package com.minetix.server.model;

/**
 * A placeholder choice: up_id "0" rows are placeholder names, others are choices of the row whose id is up_id.
 */
public class BackUps {
    public long id;
    public String name;
    public String up_id;
}
