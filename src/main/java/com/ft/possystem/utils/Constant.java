package com.ft.possystem.utils;

public final class Constant {
    /**
     * Holds only the key name, not the package list itself.
     */
    public static final String FORBIDDEN_UNINSTALL_PKG_LIST = "forbidden_uninstall_pkg_list";
}
