// Stand-in for the OneTrack analytics SDK's com.xiaomi.onetrack.ServiceQualityEvent.
package com.xiaomi.onetrack;

import java.util.HashMap;
import java.util.Map;

public class ServiceQualityEvent {
    public enum ResultType {
        SUCCESS, FAILED, TIMEOUT
    }

    final Map<String, Object> properties;

    private ServiceQualityEvent(Map<String, Object> properties) {
        this.properties = properties;
    }

    public static class Builder {
        private final Map<String, Object> p = new HashMap<>();

        public Builder setScheme(String v) { p.put("scheme", v); return this; }

        public Builder setHost(String v) { p.put("host", v); return this; }

        public Builder setPort(int v) { p.put("port", v); return this; }

        public Builder setPath(String v) { p.put("path", v); return this; }

        public Builder setResultType(ResultType v) { p.put("result_type", v.name()); return this; }

        public Builder setResponseCode(int v) { p.put("response_code", v); return this; }

        public Builder setStatusCode(int v) { p.put("status_code", v); return this; }

        public Builder setRetryCount(int v) { p.put("retry_count", v); return this; }

        public Builder setExceptionTag(String v) { p.put("exception", v); return this; }

        public Builder setDuration(long v) { p.put("duration", v); return this; }

        public ServiceQualityEvent build() {
            return new ServiceQualityEvent(new HashMap<>(p));
        }
    }
}
