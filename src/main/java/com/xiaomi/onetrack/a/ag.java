/*
 * Task that calls m_2.a().a with 0 and then with 1, each time passing true.
 */
package com.xiaomi.onetrack.a;

import com.xiaomi.onetrack.c.m_2;

class ag implements Runnable {
    final af a;

    ag(af owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        m_2.a().a(0, true);
        m_2.a().a(1, true);
    }
}
