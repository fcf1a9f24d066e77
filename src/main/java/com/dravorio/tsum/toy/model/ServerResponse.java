/*
 * Holds config text; ConfigService returns a ConfigResponse built from the response after
 * StringCipher.shift.
 */
package com.dravorio.tsum.toy.model;

public class ServerResponse {

    public static class ConfigResponse {
        private String data;

        public ConfigResponse(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
