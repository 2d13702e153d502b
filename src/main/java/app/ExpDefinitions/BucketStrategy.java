package app.ExpDefinitions;

/**
 * How a container spreads requests over its buckets: by a hash of the request's bucket key, or
 * at random.
 */
public enum BucketStrategy {
    /**
     * RANDOM draws again on each call, so one request can land in different buckets.
     */
    HASH, RANDOM
}
