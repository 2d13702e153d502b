/*
 * Contract for a host that can set a result code with a bundle and finish itself.
 */
package com.norlatix.common.base;

import android.os.Bundle;

public interface ActivityHost {
	void setResult(int resultCode, Bundle data);
	void finish();
}
