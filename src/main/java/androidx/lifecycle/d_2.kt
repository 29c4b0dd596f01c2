package androidx.lifecycle

interface d_2
