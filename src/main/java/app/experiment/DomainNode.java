/*
 * A domain node that holds layer children and a parsed targeting rule. Unlike a container, it
 * passes the request to every layer it holds, so a single request can gather leaves from several
 * layers in list order.
 */
package app.experiment;

import com.xiaomi.onetrack.h.q;

import app.config.ExpRequest;
import app.ExpDefinitions.ExpSettings;
import app.ExpDefinitions.ExpType;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DomainNode extends ExpNode {
    private static final String TAG = "Domain";

    public DomainNode(int id, String name, ExpType type, int priority, ExpSettings settings,
                      TreeSet<Integer> buckets, String rule, String startTime, String endTime) {
        super(id, name, type, priority, settings, startTime, endTime);

        this.children = new ArrayList<>();
        this.buckets = buckets;
        // The rule string is parsed once here, so later matching never re-reads the raw string.
        parsedRule = ExpRuleParser.parse(rule);
    }

    @Override
    public void addChild(ExpNode node) {
        // The constructor always sets the list, so this guard only covers a subclass or state
        // where it is still null.
        if (this.children == null) {
            q.c(TAG, "children haven't been initialized");
            return;
        }
        // Any node that is not TYPE_LAYER is dropped and never stored, so children holds only
        // layers.
        if (!node.getType().equals(ExpType.TYPE_LAYER)) {
            q.c(TAG, "added child must be TYPE_LAYER");
            return;
        }
        this.children.add(node);
    }

    @Override
    public void collectLeaves(ExpRequest request, List<ExpNode> leaves) {
        for (ExpNode child : this.children) {
            child.collectLeaves(request, leaves);
        }
    }

}
