package com.pellazo;

public final class R {
    private R() {}
}
