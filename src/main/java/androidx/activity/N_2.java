/*
 * Holds two integers and a callback in final fields set once by the constructor.
 */
package androidx.activity;

import function.Callback;

public final class N_2 {

    public final int a;

    public final int b;

    public final Callback c;

    public N_2(int a, int b, Callback c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
