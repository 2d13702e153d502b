/*
 * A tree node that sends a request down to a single child. It takes the request's bucket, picks
 * the first child that accepts both that bucket and the request, and lets that child add its
 * leaves. A node with no children, or a request with no bucket, adds nothing.
 */
package app.experiment;

import app.config.ExpRequest;
import app.ExpDefinitions.BucketStrategy;
import app.ExpDefinitions.ExpSettings;
import app.ExpDefinitions.ExpType;

import java.util.ArrayList;
import java.util.List;

public class ContainerNode extends ExpNode {
    private static final String TAG = "ExpContainer";

    public ContainerNode(int id, String name,
            ExpType type, int priority, ExpSettings settings,
            int bucketNum, BucketStrategy strategy,
            String startTime, String endTime) {
        super(id, name, type, priority, settings, bucketNum, strategy, startTime, endTime);
        this.children = new ArrayList<>();
    }

    @Override
    public void collectLeaves(ExpRequest request, List<ExpNode> leaves) {
        if (this.children.size() <= 0) {
            return;
        }

        // A result of -1 ends the walk at once, so this subtree adds no leaves.
        int bucketId = getBucketId(request);
        if (bucketId == -1) {
            return;
        }
        // Only the first child matching both the bucket and the request is followed
        for (ExpNode child : this.children) {
            if (child.matchesBucket(bucketId) && child.matchesRequest(request)) {
                child.collectLeaves(request, leaves);
                break;
            }
        }
    }

    /**
     * Returning true for both checks means a container nested directly under another container
     * always matches, and so does the first such child in the parent's list.
     */
    @Override
    public boolean matchesBucket(int bucketId) {
        return true;
    }

    @Override
    public boolean matchesRequest(ExpRequest request) {
        return true;
    }
}
