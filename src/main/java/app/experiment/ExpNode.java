package app.experiment;

import app.ExpDefinitions.BucketStrategy;
import app.ExpDefinitions.ExpSettings;
import app.ExpDefinitions.ExpType;
import app.config.ExpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

/**
 * A node of an experiment tree. A request reaches the experiments (the leaves) whose buckets
 * hold the request's bucket and whose rule its parameters meet, within their time window
 * ("yyyy-MM-dd HH:mm:ss", empty for open).
 */
public abstract class ExpNode {
    protected final int id;
    protected final String name;
    protected final ExpType type;
    protected final int priority;
    protected final ExpSettings settings;
    protected final int bucketNum;
    protected final BucketStrategy strategy;
    protected final String startTime;
    protected final String endTime;
    /**
     * Null for nodes that take no children; addChild then drops the node.
     */
    protected List<ExpNode> children;
    /**
     * Null means every bucket matches, including -1.
     */
    protected TreeSet<Integer> buckets;
    /**
     * Null or empty means no condition on request parameters.
     */
    protected Map<String, String> parsedRule;

    protected ExpNode(int id, String name, ExpType type, int priority, ExpSettings settings,
                      int bucketNum, BucketStrategy strategy, String startTime, String endTime) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.priority = priority;
        this.settings = settings;
        this.bucketNum = bucketNum;
        this.strategy = strategy;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * A node with no buckets: getBucketId always gives -1.
     */
    protected ExpNode(int id, String name, ExpType type, int priority, ExpSettings settings,
                      String startTime, String endTime) {
        this(id, name, type, priority, settings, 0, BucketStrategy.HASH, startTime, endTime);
    }

    public abstract void collectLeaves(ExpRequest request, List<ExpNode> leaves);

    public ExpType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public ExpSettings getSettings() {
        return settings;
    }

    public void addChild(ExpNode node) {
        if (children != null) {
            children.add(node);
        }
    }

    /**
     * The request's bucket among bucketNum; -1 when there are no buckets or, for hashing, no key.
     */
    protected int getBucketId(ExpRequest request) {
        // Zero or negative bucket counts give -1, which only a null bucket set accepts.
        if (bucketNum <= 0) {
            return -1;
        }
        if (strategy == BucketStrategy.RANDOM) {
            // A fresh draw on every call, so repeated calls need not agree.
            return new Random().nextInt(bucketNum);
        }
        String key = request.getBucketKey();
        // floorMod keeps negative hashes in range: hash -7 over 10 buckets gives 3, not -7.
        return key == null ? -1 : Math.floorMod(key.hashCode(), bucketNum);
    }

    public boolean matchesBucket(int bucketId) {
        // -1 matches only when no bucket set is given or the set holds -1.
        return buckets == null || buckets.contains(bucketId);
    }

    public boolean matchesRequest(ExpRequest request) {
        if (!isActive(System.currentTimeMillis())) {
            return false;
        }
        // The time window is checked first, so an inactive node fails even with no rule.
        if (parsedRule == null || parsedRule.isEmpty()) {
            return true;
        }
        Map<String, String> params = request.getParams();
        // With a rule and no parameters the request cannot meet it.
        if (params == null) {
            return false;
        }
        for (Map.Entry<String, String> condition : parsedRule.entrySet()) {
            // Exact, case-sensitive equality; a parameter missing from the request fails the
            // condition.
            if (!condition.getValue().equals(params.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private boolean isActive(long now) {
        long start = parseTime(startTime, Long.MIN_VALUE);
        long end = parseTime(endTime, Long.MAX_VALUE);
        // Both ends inclusive; a node whose start is after its end is never active.
        return start <= now && now <= end;
    }

    // The time in ms; an empty or unreadable time is open (the default).
    private static long parseTime(String time, long open) {
        if (time == null || time.isEmpty()) {
            return open;
        }
        try {
            // A fresh formatter each call, since SimpleDateFormat must not be shared across
            // threads; read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return open;
        }
    }
}
