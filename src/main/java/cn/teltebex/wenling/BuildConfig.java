package cn.teltebex.wenling;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
