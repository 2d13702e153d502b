/*
 * Extends the error-code holder with a file path, a secret string and a list of nested objects of
 * this same type. Each nested entry therefore carries its own path, secret and error fields, and
 * can hold a further list of its own.
 */
package com.jalvirex.fxc.open.base.data;

import java.io.Serializable;
import java.util.List;

public class FileUploadResponse extends BasicBusJson  implements Serializable {

        /**
         * Stays null until setResults is called; the getter hands back the stored list itself
         * rather than a copy.
         */
        private List<FileUploadResponse> results;
        private String filepath;
        private String secret;

        public String getFilepath() {
            return filepath;
        }

        public List<FileUploadResponse> getResults() {
            return results;
        }

        public String getSecret() {
            return secret;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public void setResults(List<FileUploadResponse> results) {
            this.results = results;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
}
