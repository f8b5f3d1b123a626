package com.ft.possystem.log;

/**
 * One row of the ps output, as LogUtils reads it.
 */
public class ProcessInfo {
    public String user;
    public String pid;
    public String ppid;
    public String name;
}
