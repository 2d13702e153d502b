/*
 * An AspectJ around-closure whose run calls WebpFetcher.logAroundBody with the fetcher, message,
 * options and join point held in its state array.
 */
package com.xiaomi.jr.web.fetch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FetchLogAdvice extends AroundClosure {
    public FetchLogAdvice(Object[] u) {
        super(u);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        WebpFetcher.logAroundBody((WebpFetcher) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
