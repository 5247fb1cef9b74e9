package com.welvolia.inhouseads;

public final class R {
}
