package com.minetix.server.utils.update;

/**
 * A newer app version offered by the server; forced 1 means the user cannot decline it.
 */
public class VersionModel {
    public String desc;
    public String url;
    public int forced;
    public int versionCode;
}
