package com.jalvirex.android.rxandmvplib.jsonbean;

import java.util.List;

/**
 * A BaseJsonbean answer whose "results" rows are parsed into T.
 */
public class BaseResultBean<T> extends BaseJsonbean {

    /**
     * T is erased at runtime; Gson fills the rows as T only when given the full parameterized
     * type.
     */
    private List<T> results;

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
