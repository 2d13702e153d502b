package app.lifecycle;

import android.app.Application;

import app.config.ExpRequest;
import app.experiment.ExpNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the experiment tree and tells which experiments a request falls into; it follows
 * whether the app is in the foreground.
 */
public class ExpManager {
    /**
     * Written by the ForegroundTracker registered below; volatile so readers on other threads see
     * the latest value.
     */
    volatile boolean foreground;
    private ExpNode root;

    public ExpManager(Application application) {
        // Registered on the application, so every activity's lifecycle reaches the tracker.
        application.registerActivityLifecycleCallbacks(new ForegroundTracker(this));
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setRoot(ExpNode root) {
        this.root = root;
    }

    /**
     * A new list each call; empty when no root is set.
     */
    public List<ExpNode> match(ExpRequest request) {
        List<ExpNode> leaves = new ArrayList<>();
        if (root != null) {
            root.collectLeaves(request, leaves);
        }
        return leaves;
    }
}
