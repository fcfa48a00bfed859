package cn.quavilix.phone;

public final class R {
}
