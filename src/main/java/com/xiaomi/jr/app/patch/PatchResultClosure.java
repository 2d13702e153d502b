/*
 * Holds the state captured in TinkerPatchResultService.onPatchResult so that MifiLogAspect's
 * around advice can run the info log call.
 */
package com.xiaomi.jr.app.patch;

import org.aspectj.runtime.internal.AroundClosure;

public class PatchResultClosure extends AroundClosure {

	public PatchResultClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The slots must match the array built in onPatchResult: service, tag, options, then join
		// point; any other order fails these casts.
		TinkerPatchResultService.logMessage((TinkerPatchResultService) state[0], (java.lang.String) state[1], (java.lang.String[]) state[2], (org.aspectj.lang.JoinPoint) state[3]);
		return null;
	}
}
