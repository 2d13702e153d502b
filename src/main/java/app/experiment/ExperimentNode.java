/*
 * A leaf of the experiment tree that has its own bucket set and parsed rule.
 */
package app.experiment;

import app.config.ExpRequest;
import app.ExpDefinitions.ExpSettings;
import app.ExpDefinitions.ExpType;

import java.util.List;
import java.util.TreeSet;

/**
 * Experiment
 *
 */
public class ExperimentNode extends ExpNode {

    public ExperimentNode(int id,
            String name, ExpType type, int priority, ExpSettings settings,
            TreeSet<Integer> buckets, String rule,
            String startTime, String endTime) {
        super(id, name, type, priority, settings, startTime, endTime);
        this.buckets = buckets;
        // The rule is parsed when the node is built, and its buckets come from the caller's set
        // without a copy.
        parsedRule = ExpRuleParser.parse(rule);
    }

    /**
     * In experiment node, collect this node into leaves.
     *
     * @param leaves current leaves.
     */
    @Override
    public void collectLeaves(ExpRequest request, List<ExpNode> leaves) {
        leaves.add(this);
    }
}
