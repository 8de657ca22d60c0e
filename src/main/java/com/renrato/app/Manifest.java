package com.renrato.app;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission names as strings; both embed the com.renrato.app package name.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renrato.app.permission.JPUSH_MESSAGE";
  public static final String app="getui.permission.GetuiService.com.renrato.app";
}
}
