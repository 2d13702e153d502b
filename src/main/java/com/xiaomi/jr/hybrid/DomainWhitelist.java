package com.xiaomi.jr.hybrid;

import android.net.Uri;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks whether a given URL is allowed access to a given Feature in a given Scene per configured whitelist rules
 *
 * Every domain has a whitelist rule which consists of four lists:
 * a Scene include list, a Scene exclude list,
 * and per Scene a Feature include list and a Feature exclude list.
 *
 * A URL is allowed access when its host is a configured domain or a subdomain of it,
 * the Scene passes that domain's Scene lists
 * and the Feature passes the Feature lists of that Scene.
 */
public class DomainWhitelist {

    private static Map<String, DomainRule> whitelistRules = new HashMap<>();

    public static class DomainRule{
        List<String> includes = new ArrayList<>();
        List<String> excludes = new ArrayList<>();
        Map<String, List<String>> sceneIncludes = new HashMap<>(); // <scene, <feature>>
        Map<String, List<String>> sceneExcludes = new HashMap<>(); // <scene, <feature>>
    }

    public static void setRules(Map<String, List<String>> configMap) {
        Map<String, DomainRule> newWhitelist = new HashMap<>();
        for (String domain : configMap.keySet()) {
            List<String> rules = configMap.get(domain);
            if (rules != null) {
                DomainRule rule = parseRule(rules);
                newWhitelist.put(domain, rule);
            }
        }
        // Replace the whole map at once.
        whitelistRules = newWhitelist;
    }

    public static boolean isAllowed(String url, String scene, String feature) {
        if (url == null) {
            return true;
        }
        if (scene == null || feature == null) {
            return false;
        }

        // In debug builds a URL with a true "_debug" parameter is always allowed.
        if (MifiLog.DEBUG && StringUtils.getBooleanParameter(url, "_debug", false)) {
            return true;
        }

        String urlDomain = Uri.parse(url).getHost();
        if (urlDomain == null) {
            return false;
        }

        for (String whitelistDomain : whitelistRules.keySet()) {
            if (matchesDomain(urlDomain, whitelistDomain)) {
                DomainRule rule = whitelistRules.get(whitelistDomain);
                boolean domainAccessible = isAllowedByLists(rule.includes, rule.excludes, scene);
                if (domainAccessible) {
                    List<String> sceneInclude = rule.sceneIncludes.get(scene);
                    List<String> sceneExclude = rule.sceneExcludes.get(scene);
                    return isAllowedByLists(sceneInclude, sceneExclude, feature);
                }
                else {
                    return false;
                }
            }
        }
        return false;
    }

    private static boolean matchesDomain(String host, String domain) {
        if (domain == null) {
            return false;
        }
        if (domain.isEmpty() || domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private static boolean isAllowedByLists(List<String> includes, List<String> excludes, String value) {
        if (includes == null) {
            includes = Collections.emptyList();
        }
        if (excludes == null) {
            excludes = Collections.emptyList();
        }
        if (includes.isEmpty() && excludes.isEmpty()) {
            return true;
        }
        else if (includes.isEmpty()) {
            return !excludes.contains(value);
        }
        else if (excludes.isEmpty()) {
            return includes.contains(value);
        }
        else {
            return includes.contains(value) && !excludes.contains(value);
        }
    }

    private static DomainRule parseRule(List<String> rules) {
        DomainRule rule = new DomainRule();
        for (String scene : rules) {
            // scene = "!scenec1,scenec2:!featuref1,feature2"
            String[] parts = scene.split(":");
            if (parts.length == 2) {
                String[] scenes = parts[0].split(",");
                String[] features = parts[1].split(",");
                boolean sceneInclusive = !scenes[0].startsWith("!");
                boolean featureInclusive = !features[0].startsWith("!");
                if (sceneInclusive) {
                    addUnlessWildcard(rule.includes, scenes);

                    // Feature lists are only kept for an included single Scene.
                    if (scenes.length == 1) {
                        String singleScene = scenes[0];
                        if (featureInclusive) {
                            // Include the given Features under the given Scene.
                            if (!rule.sceneIncludes.containsKey(singleScene)) {
                                rule.sceneIncludes.put(singleScene, new ArrayList<String>());
                            }
                            List<String> sceneFeatureIncludes = rule.sceneIncludes.get(singleScene);
                            addUnlessWildcard(sceneFeatureIncludes, features);
                        }
                        else {
                            // Exclude the given Features under the given Scene.
                            features[0] = features[0].substring(1); // remove "!"
                            if (!rule.sceneExcludes.containsKey(singleScene)) {
                                rule.sceneExcludes.put(singleScene, new ArrayList<String>());
                            }
                            List<String> sceneFeatureExcludes = rule.sceneExcludes.get(singleScene);
                            addUnlessWildcard(sceneFeatureExcludes, features);
                        }
                    }
                }
                else { // sceneInclusive == false
                    scenes[0] = scenes[0].substring(1); // remove "!"
                    addUnlessWildcard(rule.excludes, scenes);
                }
            }
        }
        return rule;
    }

    private static void addUnlessWildcard(List<String> target, String[] elements) {
        if (!elements[0].equals("*")) { // is not "*"
            Collections.addAll(target, elements);
        }
    }
}
