// Stand-in for the ifok HTTP library's Params: the named values of one request body, kept in order and with their types.
package cn.isif.ifok;

import java.util.LinkedHashMap;
import java.util.Map;

public class Params {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final boolean json;

    private Params(Builder builder) {
        this.json = builder.json;
    }

    /** Sets key to value (a String, Integer, Float, Double, ... or null); a later put of the same key replaces it. */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    /** The entries in the order they were put; values keep their Java types, null stays null. */
    public Map<String, Object> getParams() {
        return params;
    }

    /** True when the body is to be sent as a JSON object. */
    public boolean isJson() {
        return json;
    }

    public static class Builder {
        private boolean json;

        public Builder json() {
            this.json = true;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
